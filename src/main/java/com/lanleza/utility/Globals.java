/*
 * Static debug flag plus a folder name and main directory, shared app-wide.
 */
package com.lanleza.utility;

import java.io.File;

public class Globals {

	public static boolean DEBUG = false;
	public static String FOLDER_NAME = "";
	public static File FOLDER_MAIN_DIR;
}
