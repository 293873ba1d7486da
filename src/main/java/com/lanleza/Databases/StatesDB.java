/*
 * Stores states keyed by the pair COUNTRY and STATE_CODE and converts between them. GetStates
 * lists a country's state names, GetStateCount counts them, and GetStateCode and GetState
 * translate a name to its code and back. Each method closes its cursor after reading and returns
 * null or 0 when nothing matches or the query throws.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class StatesDB extends MainDB {

	public StatesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(
				"ArrayOfDIS_STATE_LIST_VW", "ROOT",
				"ITEM","ERROR_MESSAGE");

		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "States";
		PrimaryKey.clear();
		PrimaryKey.add("COUNTRY");
		PrimaryKey.add("STATE_CODE");
	}

	public String[] GetStates(String Country) {
		String[] list=null;
		try {
			// LIKE without wildcards compares whole values, ignoring case for ASCII letters, so us
			// matches US.
			Cursor c = DBtracker.query(tblTable, null, "COUNTRY like ?",
					new String[]{Country}, null, null, "STATE");
			if (c != null && c.getCount() > 0) {
				// Sized from the row count, so each state name fills one slot in STATE order; no
				// match returns null, not an empty array.
				list = new String[c.getCount()];
				int i = 0;
				c.moveToFirst();
				do {
					list[i] = getString(c, "STATE");
					i++;
				} while (c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return list;
	}

	public int GetStateCount(String Country) {
		int i = 0;
		try {
			Cursor c = DBtracker.query(tblTable, null, "COUNTRY like ?",
					new String[]{Country}, null, null, null);
			if (c != null && c.getCount() > 0) {
				i=c.getCount();
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return i;
	}

	public String GetStateCode(String State) {
		String code=null;
		try {
			// When several rows share a state name, only the first row's code is returned.
			Cursor c = DBtracker.query(tblTable, null,
					"STATE like ?", new String[]{State}, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				code = getString(c, "STATE_CODE");
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return code;
	}

	public String GetState(String StateCode) {
		String state=null;
		try {
			Cursor c = DBtracker.query(tblTable, null,
					"STATE_CODE like ?", new String[]{StateCode}, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				state = getString(c, "STATE");
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return state;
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

	}

}
