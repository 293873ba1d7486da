/*
 * Holds app-wide mutable static settings: the server URL and organisation group and prefix copied
 * from BuildConfig, font sizes for phone and tablet, brand colours, two flags, the current
 * HomeScreen and LoadWebview, and a map from integer keys to booleans.
 */
package com.lanleza.utility;

import com.lanleza.BuildConfig;
import com.lanleza.HomeScreen;
import com.lanleza.LoadWebview;

import java.util.HashMap;

public class Constants {

	public static String WsMainURL = BuildConfig.SERVER_URL;
	public static String WSUrl = "";

	public static String Org_Group = BuildConfig.Org_Group;
	public static String Org_Prefix = BuildConfig.Org_Prefix;

	public static int FontSize = 14;
	public static int TabletFontSize = 18;
	public static int NormalFontSize = 16;
	public static int NormalTabletFontSize = 20;

	public static int brandcolor = 0xFF1A5FA8;
	public static int Eventbrandcolor = 0xFF1A5FA8;
	public static int EventImagecolor = 0xFF1A5FA8;

	public static boolean IsWSCalled = false;
	public static boolean langChange = false;

	public static HomeScreen HomeInstance;
	public static LoadWebview FragmentInstance;

	public static HashMap<Integer, Boolean> DownloadingFiles = new HashMap<Integer, Boolean>();
}
