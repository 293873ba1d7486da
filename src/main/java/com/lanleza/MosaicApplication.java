/*
 * Application class with multidex support that, at process start, initialises Firebase, sets the
 * global debug flag, folder name and external cache folder, and then sets the log prefix.
 */
package com.lanleza;

import android.support.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.lanleza.utility.AndroidLog;
import com.lanleza.utility.Globals;

public class MosaicApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		FirebaseApp.initializeApp(this);

		Globals.DEBUG = true;
		Globals.FOLDER_NAME = "Mosaic 365";
		Globals.FOLDER_MAIN_DIR = this.getExternalCacheDir();

		AndroidLog.setPrefix();
	}
}
