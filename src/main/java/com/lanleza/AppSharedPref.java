/*
 * Keeps app settings in one private SharedPreferences file named by Constants.Org_Group, reached
 * through static methods that all share the field sp. Inisialize must run before any other method,
 * because every read and write goes through sp, which stays null until then. Each write opens an
 * editor, makes its change and calls commit, so the change is saved before the method returns.
 */
package com.lanleza;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanleza.utility.Constants;

public class AppSharedPref {
	/** The sp. */
	static SharedPreferences sp;

	/** The act. */
	static Context act;

	/** The user id. */
	public static String UserID = "USER_ID";

	/**
	 * These strings are preference keys, not stored values.
	 */
	public static String AppDateFormat = "DateFormat";
	public static String AppDateDisplayFormat = "DateDisplayFormat";
	public static String AppHourFormat = "HourFormat";
	public static String AppHourDisplayFormat = "HourDisplayFormat";

	public static String AppLanguage = "Language";

	public static String AppNotification = "Notification";
	public static String showAdds = "ShowAdds";

	/**
	 * Inisialize.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void Inisialize(Context activity) {
		// act is static, so the given context stays referenced until Inisialize runs again.
		act = activity;
		sp = act.getSharedPreferences(Constants.Org_Group,
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user id
	 */
	public static String getUserID() {
		// An empty string means no user id has been stored yet.
		return sp.getString(UserID, "");
	}

	public static String getAppDateFormat() {
		return sp.getString(AppDateFormat, "");
	}

	public static String getAppDateDisplayFormat() {
		return sp.getString(AppDateDisplayFormat, "");
	}

	public static String getAppHourFormat() {
		return sp.getString(AppHourFormat, "");
	}

	public static String getAppHourDisplayFormat() {
		return sp.getString(AppHourDisplayFormat, "");
	}

	public static String getAppLanguage() {
		return sp.getString(AppLanguage, "");
	}

	public static Boolean getAppNotification() {
		// Notifications and ads default to on: a missing key reads as true until false is stored,
		// as DashbordModule.ShowDetail does for showAdds.
		return sp.getBoolean(AppNotification, true);
	}

	public static Boolean getShowAdds() {
		return sp.getBoolean(showAdds, true);
	}

	

	public static String getString(String Tag) {
		return sp.getString(Tag, "");
	}
	public static String getString(String Tag,String Default) {
		return sp.getString(Tag, Default);
	}

	public static void putString(String Tag, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Tag, value);
		editor.commit();
	}

	public static int getInt(String Tag, int Default) {
		return sp.getInt(Tag, Default);
	}

	public static void putInt(String Tag, int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Tag, value);
		editor.commit();
	}

	public static boolean getBoolean(String Tag, boolean Default) {
		return sp.getBoolean(Tag, Default);
	}

	public static void putBoolean(String Tag, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(Tag, value);
		editor.commit();
	}

	public static long getLong(String Tag) {
		return sp.getLong(Tag, 0);
	}

	public static long getLong(String Tag, Long Default) {
		// Default is unboxed to a primitive long, so it must not be null.
		return sp.getLong(Tag, Default);
	}

	public static void putLong(String Tag, Long Value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(Tag, Value);
		editor.commit();
	}

	public static void remove(String Tag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(Tag);
		editor.commit();
	}

	/**
	 * Removes every key in this file, the user id included, in one commit.
	 */
	public static void Clear() {
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
