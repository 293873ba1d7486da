/*
 * Runs queries against the organisation table and maps the first matching row to an
 * OrganizationInfo. Each public method opens its own CustomSQLiteDatabase and swallows any
 * exception, so the caller gets a default of null, 0 or an empty string. Every path then closes
 * the cursor and the database through cursorDeactivate before returning, so no handle outlives the
 * call.
 */
package com.lanleza.Databases;

import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.OrganizationInfo;
import com.lanleza.utility.CustomSQLiteDatabase;

/*
 * Reads the organisation rows (tblOrganization) stored from the GetOrgInfo / GetOrgDetail answers.
 */
public class OrganzationController {

	/**
	 * Table named in the fixed default-column query of getString(String, Context); public and
	 * static, so it is usable without an instance.
	 */
	public static final String tblTable = "tblOrganization";

	public OrganizationInfo GetOrg(String Query, Context context) {
		OrganizationInfo org = null;
		CustomSQLiteDatabase DBtracker = new CustomSQLiteDatabase(context);
		Cursor c = null;
		try {
			// Only the first row is mapped and any further rows are ignored; no row or an
			// exception leaves org null.
			c = DBtracker.rawQuery(Query, null);
			if (c != null && c.moveToFirst())
				org = CursorToObj(c);
		} catch (Exception e) {
		}
		cursorDeactivate(DBtracker, c);
		return org;
	}

	public int GetOrgCount(String Query, Context context) {
		int Count = 0;
		CustomSQLiteDatabase DBtracker = new CustomSQLiteDatabase(context);
		Cursor c = null;
		try {
			// Counts the rows the query returns, so a query such as select count(*) yields 1, not
			// the stored count.
			c = DBtracker.rawQuery(Query, null);
			if (c != null)
				Count = c.getCount();
		} catch (Exception e) {
		}
		cursorDeactivate(DBtracker, c);
		return Count;
	}

	// value of a column of the default organisation
	public String getString(String Column, Context context) {
		String Value = "";
		CustomSQLiteDatabase DBtracker = new CustomSQLiteDatabase(context);
		Cursor c = null;
		try {
			c = DBtracker.rawQuery("select " + Column + " from " + tblTable
					+ " where isSetDefault = '1'", null);
			// The default organisation is the row with isSetDefault = '1'; with no such row, or a
			// SQL NULL value, the result stays the empty string.
			if (c != null && c.moveToFirst() && c.getString(0) != null)
				Value = c.getString(0);
		} catch (Exception e) {
		}
		cursorDeactivate(DBtracker, c);
		return Value;
	}

	/**
	 * Static, so it maps rows from any cursor; columns absent from the cursor become empty strings
	 * through the private getString, never null.
	 */
	public static OrganizationInfo CursorToObj(Cursor c) {
		OrganizationInfo org = new OrganizationInfo();
		org.Org_Name = getString(c, "Org_Name");
		org.Org_Description = getString(c, "Org_Description");
		org.Org_Logo = getString(c, "Org_Logo");
		org.Org_Address = getString(c, "Org_Address");
		org.Org_Phone = getString(c, "Org_Phone");
		org.Org_Fax = getString(c, "Org_Fax");
		org.Org_Email = getString(c, "Org_Email");
		org.Org_Website = getString(c, "Org_Website");
		org.WebService_Url = getString(c, "WebService_Url");
		org.ANDROID_ACKNOLEDGEMENT = getString(c, "ANDROID_ACKNOLEDGEMENT");
		return org;
	}

	// column names of tblOrganization come from the answer tags, so they are matched ignoring case
	private static String getString(Cursor c, String ColName) {
		String[] columns = c.getColumnNames();
		for (int i = 0; i < columns.length; i++) {
			// The first column whose name matches wins, e.g. a cursor column org_name satisfies
			// Org_Name.
			if (columns[i].equalsIgnoreCase(ColName))
				return c.getString(i) != null ? c.getString(i) : "";
		}
		return "";
	}

	private void cursorDeactivate(CustomSQLiteDatabase DBtracker, Cursor c) {
		if (c != null)
			c.close();
		// Also closes the database when the query threw and c is still null.
		DBtracker.close();
	}
}
