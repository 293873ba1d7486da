/*
 * Stores each member's favourite and downloaded resources in the ManageUserResources table, keyed
 * by RESOURCE_ID and MEMBER_ID. Nearly every method scopes its work to the logged-in member
 * through GetUserID, and all flags are saved as the text "true" or "false". The upload cycle runs
 * FetchNotUploadedFavResForUser to build the XML of pending changes and then
 * updateUploadedOnServerField to clear the change flags. GetResLibDB reads the table through a
 * join and writes to it when downloads are deleted.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * Favourite and downloaded resources of the resource library per member. The local changes
 * not yet sent to the server are flagged in isFavouritedChange / isDownloadedChange.
 */
public class ManageUserResDB extends MainDB {

	public ManageUserResDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_MANAGE_USER_RESOURCES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = GetTableName();
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
		PrimaryKey.add("MEMBER_ID");
	}

	/**
	 * Static so GetResLibDB can join against this table without creating an instance.
	 */
	public static String GetTableName() {
		return "ManageUserResources";
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "MEMBER_ID", "RESOURCE_ID", "ITEM_ID", "LAST_UPDATED", "DOWNLOADED",
				"FAVOURITE", "isFavouritedChange", "isDownloadedChange" };
	}

	public Cursor FetchResExists(String RESOURCE_ID) {
		Cursor c = null;
		try {
			// The cursor is left on the first row and returned open, so the caller must close it.
			// A failed query returns null.
			c = DBtracker.query(tblTable, null, "RESOURCE_ID=? AND MEMBER_ID=?",
					new String[] { RESOURCE_ID, GetUserID() }, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Column is any column name, such as "DOWNLOADED" or "isDownloadedChange". Only the current
	 * member's row for the resource is updated, and nothing is inserted if that row is missing.
	 */
	public void updateStatus(String RESOURCE_ID, boolean Value, String Column) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put(Column, Value ? "true" : "false");
			DBtracker.update(tblTable, objContent, "RESOURCE_ID=? AND MEMBER_ID=?",
					new String[] { RESOURCE_ID, GetUserID() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void favDownloadedInsert(String RESOURCE_ID, boolean FAVOURITE, boolean DOWNLOADED) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("MEMBER_ID", GetUserID());
			objContent.put("RESOURCE_ID", RESOURCE_ID);
			objContent.put("FAVOURITE", FAVOURITE ? "true" : "false");
			objContent.put("DOWNLOADED", DOWNLOADED ? "true" : "false");
			// Each change flag is set to its own value, so only true values are marked for upload.
			// A new row with FAVOURITE false is never sent.
			objContent.put("isFavouritedChange", FAVOURITE ? "true" : "false");
			objContent.put("isDownloadedChange", DOWNLOADED ? "true" : "false");
			DBtracker.insert(tblTable, null, objContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUserIdFromDB() {
		String MEMBER_ID = "";
		Cursor c = null;
		try {
			// Returns the MEMBER_ID of the first row, whichever member it belongs to, or "" when
			// the table is empty or the query fails.
			c = DBtracker.query(tblTable, new String[] { "MEMBER_ID" }, null, null, null, null, null);
			if (c != null && c.moveToFirst())
				MEMBER_ID = getString(c, "MEMBER_ID");
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return MEMBER_ID;
	}

	// rows of other members than the logged in one
	public void DeleteUserRecords() {
		try {
			DBtracker.delete(tblTable, "MEMBER_ID is null OR MEMBER_ID != ?", new String[] { GetUserID() });
		} catch (Exception e) {
		}
	}

	// the changed favourites / downloads of the user as the xml the server expects
	public String FetchNotUploadedFavResForUser() {
		String Xml = "";
		Cursor c = null;
		try {
			// A row is included when either change flag is "true" in any letter case.
			c = DBtracker.query(tblTable, null,
					"MEMBER_ID=? AND (LOWER(isFavouritedChange) like 'true' OR LOWER(isDownloadedChange) like 'true')",
					new String[] { GetUserID() }, null, null, null);
			// With no pending rows the result is "" and not an empty <XML></XML> element.
			if (c != null && c.moveToFirst()) {
				Xml += "<XML>";
				do {
					Xml += "<USER_RESOURCES>";
					Xml += "<MEMBER_ID>" + getString(c, "MEMBER_ID") + "</MEMBER_ID>";
					Xml += "<RESOURCE_ID>" + getString(c, "RESOURCE_ID") + "</RESOURCE_ID>";
					// Booleans are sent as 1 or 0. For example, a row marked as favourite but not
					// downloaded gives <FAVOURITE>1</FAVOURITE><DOWNLOADED>0</DOWNLOADED>.
					Xml += "<FAVOURITE>" + (getBoolean(c, "FAVOURITE") ? 1 : 0) + "</FAVOURITE>";
					Xml += "<DOWNLOADED>" + (getBoolean(c, "DOWNLOADED") ? 1 : 0) + "</DOWNLOADED>";
					Xml += "</USER_RESOURCES>";
				} while (c.moveToNext());
				Xml += "</XML>";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursorDeactivate(c);
		return Xml;
	}

	/**
	 * Clears both flags on all of the member's rows, not only those that were sent, so it belongs
	 * right after a successful upload.
	 */
	public void updateUploadedOnServerField() {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("isFavouritedChange", "false");
			objContent.put("isDownloadedChange", "false");
			DBtracker.update(tblTable, objContent, "MEMBER_ID=?", new String[] { GetUserID() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String GetLastUpdatedDate() {
		// "1900-01-01" is returned when the member has no dated rows or the query fails.
		String Value = "1900-01-01";
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, new String[] { "LAST_UPDATED" }, "MEMBER_ID=? AND LAST_UPDATED != ''",
					new String[] { GetUserID() }, null, null, "datetime(LAST_UPDATED) DESC");
			if (c != null && c.moveToFirst() && CommonFunctions.HasValue(c.getString(0)))
				Value = c.getString(0);
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Value;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
