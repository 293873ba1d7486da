/*
 * Holds one side-menu entry's title, icon path, module number, module name and URL, filled once by
 * the constructor.
 */
package com.lanleza.utility;

/** Entry of the side menu. */
public class Item {

	public String mTitle;
	public String mIconPath;
	public int mModule;
	public String mModuleName;
	public String mURL;

	public Item(String title, String iconPath, int module, String moduleName, String url) {
		mTitle = title;
		mIconPath = iconPath;
		mModule = module;
		mModuleName = moduleName;
		mURL = url;
	}
}
