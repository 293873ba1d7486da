/*
 * Stores the leads scanned at the current event in a table named after the event code and keyed by
 * QR_ID. Fetch returns a cursor over the leads whose name or company contains the search text,
 * ordered by lowercase full name. FetchLeadRetrieval loads a single lead by its QR code ID, and
 * cursorToLeadRetrieval maps a cursor row onto a LeadRetrieval object for both callers.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.LeadRetrieval;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class LeadRetrievalDB extends MainDB {

	public LeadRetrievalDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_LEAD_SCAN_SPResult",
				"ROOT", "ERROR_MESSAGE");
		// The ITEM end tag is set only when none has been set before.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "LeadRetrieval_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("QR_ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "QR_ID", "FULL_NAME", "COMPANY", "NOTES" };
	}

	public Cursor Fetch(String Search) {
		String s = CommonFunctions.convertStringToLowerCase(Search);
		// escape quotes so the search term stays inside the SQL literal
		if (s == null)
			s = "";
		s = s.replace("'", "''");
		Cursor c = null;
		try {
			String whereQuery = null;
			// An empty search leaves the where clause null, so every lead is returned.
			if (CommonFunctions.HasValue(s)) {
				whereQuery = "LOWER(FULL_NAME) LIKE '%" + s + "%' OR LOWER(COMPANY) LIKE '%" + s + "%'";
			}
			// The extra sortcolumn holds the lowercase full name next to the table's own columns,
			// so a cursor consumer can read it by that name.
			c = DBtracker.query(tblTable, new String[] { "*", "LOWER(FULL_NAME) as sortcolumn" },
					whereQuery, null, null, null, "LOWER(FULL_NAME)");
			c.moveToFirst();
		} catch (Exception e) {
			// A failed query returns null rather than a cursor, so callers must check before using
			// it.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public LeadRetrieval FetchLeadRetrieval(String QR_ID) {
		LeadRetrieval lead = null;
		Cursor c = FetchFromID(QR_ID);
		try {
			// Returns null when no row has that QR_ID or the lookup fails.
			if (c != null && c.getCount() > 0 && c.moveToFirst())
				lead = cursorToLeadRetrieval(c);
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return lead;
	}

	/**
	 * Static so any cursor over this table's columns can be mapped without an instance.
	 */
	public static LeadRetrieval cursorToLeadRetrieval(Cursor c) {
		LeadRetrieval lead = new LeadRetrieval();
		lead.QR_ID = getString(c, "QR_ID");
		lead.CO_ID = getString(c, "CO_ID");
		lead.ID = getString(c, "ID");
		lead.FULL_NAME = getString(c, "FULL_NAME");
		lead.COMPANY = getString(c, "COMPANY");
		lead.FULL_ADDRESS = getString(c, "FULL_ADDRESS");
		lead.EMAIL = getString(c, "EMAIL");
		lead.WORK_PHONE = getString(c, "WORK_PHONE");
		lead.NOTES = getString(c, "NOTES");
		lead.RECEIVER_NAME = getString(c, "RECEIVER_NAME");
		return lead;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
