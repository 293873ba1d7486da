/*
 * A logging helper. appendLog always writes to logcat at debug level. When Globals.DEBUG is on and
 * a main folder is set, it also appends a timestamped line carrying the setPrefix prefix to a
 * file.
 */
package com.lanleza.utility;

import android.os.Build;
import android.util.Log;

import com.lanleza.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log: lines are also appended to Globals.FOLDER_MAIN_DIR/Globals.FOLDER_NAME/log.txt when Globals.DEBUG.
 */
public class AndroidLog {

	private static String Prefix = "";

	/**
	 * Call this before logging so that file lines carry the app version name and the device model;
	 * until then the prefix is empty.
	 */
	public static void setPrefix() {
		Prefix = BuildConfig.VERSION_NAME + " " + Build.MODEL + " ";
	}

	/**
	 * Synchronized so that concurrent callers cannot interleave their writes to the file.
	 */
	public static synchronized void appendLog(String tag, String msg) {
		Log.d(tag, msg);
		if (!Globals.DEBUG || Globals.FOLDER_MAIN_DIR == null)
			return;
		FileWriter writer = null;
		try {
			// A null FOLDER_NAME puts the log file directly in FOLDER_MAIN_DIR.
			File dir = new File(Globals.FOLDER_MAIN_DIR, Globals.FOLDER_NAME == null ? "" : Globals.FOLDER_NAME);
			if (!dir.exists())
				dir.mkdirs();
			// Opening in append mode keeps earlier lines. Each new line reads timestamp, prefix,
			// tag, a colon and the message.
			writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " " + Prefix + tag + ": " + msg + "\n");
		} catch (Exception e) {
			// Write failures go to logcat and are not passed to the caller.
			Log.e("AndroidLog", "appendLog", e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
			}
		}
	}
}
