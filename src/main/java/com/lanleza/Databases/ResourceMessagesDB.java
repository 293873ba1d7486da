/*
 * Stores resource texts in one table keyed by RESOURCE_CODE. FetchResourceMessages returns an open
 * cursor on one code's row for the caller to close. GetLastUpdatedDate gives the newest
 * LAST_UPDATED and closes its own cursor.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class ResourceMessagesDB extends MainDB {

	public ResourceMessagesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RESOURCES_SPResult",
				"ROOT", "ERROR_MESSAGE");

		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "ResourceMessages";
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_CODE");
	}

	public Cursor FetchResourceMessages(String RESOURCE_CODE) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "RESOURCE_CODE=?",
					new String[] { RESOURCE_CODE }, null, null, null);
			// Null means the query failed; an unknown code gives an empty cursor, not null.
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public String GetLastUpdatedDate() {
		// This fallback is returned when the table is empty, the newest value is blank, or the
		// query fails.
		String Value = "1900-01-01";
		Cursor c = null;
		try {
			String Query = "select LAST_UPDATED from " + tblTable
					+ " order by datetime(LAST_UPDATED) DESC LIMIT 1";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				if (CommonFunctions.HasValue(c.getString(0)))
					Value = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return Value;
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
		ReqFilds = new String[] { "RESOURCE_CODE", "RESOURCE_TEXT", "LAST_UPDATED" };
	}

}
