/*
 * Reads the main menu stored in MenuTable, one row per module name and URL pair. isModuleFlagSet
 * checks a module's IS_VISIBLE or IS_LICENCED flag, and FetchName returns the module's display
 * title. Both return a default value (false or "") when no row matches or the query fails.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class MainMenuDB extends MainDB {

	public MainMenuDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MAIN_MENU_SPResult",
				"ROOT", "ERROR_MESSAGE");

		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "MenuTable";
		PrimaryKey.clear();
		// The key is the pair MODULE_NAME and URL, so a module name can appear on several rows.
		PrimaryKey.add("MODULE_NAME");
		PrimaryKey.add("URL");
	}

	// a module is visible when its menu row is flagged IS_VISIBLE
	public boolean isModuleVisible(String MODULE_NAME) {
		return isModuleFlagSet(MODULE_NAME, "IS_VISIBLE");
	}

	// a module is licenced when its menu row is flagged IS_LICENCED
	public boolean isModuleLicenced(String MODULE_NAME) {
		return isModuleFlagSet(MODULE_NAME, "IS_LICENCED");
	}

	private boolean isModuleFlagSet(String MODULE_NAME, String Flag) {
		boolean isSet = false;
		Cursor c = null;
		try {
			// Flag is a column name joined into the SQL, while the module name is bound as an
			// argument. A flag counts as set when it is "true" in any case or '1'.
			c = DBtracker.query(tblTable, null, "MODULE_NAME like ? AND (LOWER("
					+ Flag + ") like 'true' OR " + Flag + " = '1')",
					new String[] { MODULE_NAME }, null, null, null);
			// One matching row is enough, so if a module has several rows and any one has the flag
			// set, the module counts as visible or licenced.
			if (c != null && c.getCount() > 0)
				isSet = true;
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return isSet;
	}

	public String FetchName(String MODULE_NAME) {
		String Name = "";
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, new String[] { "TITLE" },
					"MODULE_NAME like ?", new String[] { MODULE_NAME }, null,
					null, null);
			// Only the first matching row's TITLE is used. An empty string means no module of that
			// name was found.
			if (c != null && c.moveToFirst())
				Name = getString(c, "TITLE");
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Name;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "MODULE_NAME", "TITLE", "URL", "IS_VISIBLE",
				"IS_LICENCED" };
	}

}
