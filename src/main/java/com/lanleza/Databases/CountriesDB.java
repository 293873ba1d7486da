/*
 * Stores the country list in a Countries table keyed by COUNTRY. It reads the whole table as an
 * array or a count, checks whether a name exists and looks up a country's MAIL_GROUP value. Each
 * method swallows exceptions and returns its default.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class CountriesDB extends MainDB {

	public CountriesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		// ITEM is listed in ExceptionFields here as well as being the default end tag below.
		ExceptionFields = Arrays.asList(
				"ArrayOfDIS_COUNTRY_LIST_VW", "ROOT",
				"ITEM","ERROR_MESSAGE");

		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "Countries";
		PrimaryKey.clear();
		PrimaryKey.add("COUNTRY");
	}

	/**
	 * Returns null rather than an empty array when the table is empty or the query fails;
	 * otherwise the array is sized to the row count and filled in cursor order.
	 */
	public String[] GetCountries() {
		String[] list=null;
		try {
			Cursor c = DBtracker.query(tblTable, null, null, null, null,
					null, null);
			if (c != null && c.getCount() > 0) {
				list = new String[c.getCount()];
				int i = 0;
				c.moveToFirst();
				do {
					list[i] = getString(c, "COUNTRY");
					i++;
				} while (c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Returns 0 on an empty table or any failure.
	 */
	public int GetCountryCount() {
		int i = 0;
		try {
			Cursor c = DBtracker.query(tblTable, null, null, null, null,
					null, null);
			if (c != null && c.getCount() > 0) {
				i=c.getCount();
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return i;
	}
	
	public boolean IsCountryExist(String Country) {
		boolean isFound = false;
		try {
			// LIKE with a bound argument makes the match case-insensitive for ASCII letters, so
			// "india" finds "India".
			Cursor c = DBtracker.query(tblTable, null,
					"COUNTRY like ?", new String[]{Country}, null, null, null);
			if (c != null && c.getCount() > 0) {
				isFound = true;
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return isFound;
	}
	
	/**
	 * Returns MAIL_GROUP from the first matching row, or null when no country matches.
	 */
	public String GetCountryCode(String Country) {
		String list=null;
		try {
			Cursor c = DBtracker.query(tblTable, null,
					"COUNTRY like ?", new String[]{Country}, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				list = getString(c, "MAIL_GROUP");
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return list;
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
