// Stand-in for Firebase: the app handle; no Google services behind it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;

	public static FirebaseApp initializeApp(Context context) {
		if (instance == null)
			instance = new FirebaseApp();
		return instance;
	}
}
