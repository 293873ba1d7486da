/*
 * Reads the handouts of the current event from a table named after the event code. FromDatabase
 * selects the handouts of one session, sub-session or exhibitor and one type, ordered by lowercase
 * title, and converts each row with cursorToObj. GetTableName builds the same table name from a
 * given meeting code, so other classes can refer to the table without creating an instance.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.Handout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Handouts of the event; SESSION_OR_EXB is the session, sub-session or exhibitor they belong to
 * and HANDOUT_TYPE tells which ("S" session, "P" sub-session, "E" exhibitor).
 */
public class HandOutDB extends MainDB {

	public HandOutDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_HANDOUTS_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		// Hyphens and spaces are stripped from the event code, so "AB-12 X" gives
		// "Handouts_AB12X". The table has to match the name GetTableName builds.
		tblTable = "Handouts_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("HANDOUT_ID");
	}

	public static String GetTableName(String MeetingCode) {
		return "Handouts_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "HANDOUT_ID", "SESSION_OR_EXB", "HANDOUT_TYPE", "TITLE", "HANDOUT" };
	}

	public List<Handout> FromDatabase(String SESSION_OR_EXB, String HANDOUT_TYPE) {
		List<Handout> handoutList = new ArrayList<Handout>();
		Cursor c = null;
		try {
			// The values are bound as LIKE patterns: there is no quoting to escape, % and _ in
			// them act as wildcards, and SQLite compares ASCII letters without regard to case.
			c = DBtracker.query(tblTable, null, "SESSION_OR_EXB like ? AND HANDOUT_TYPE like ?",
					new String[] { SESSION_OR_EXB, HANDOUT_TYPE }, null, null, "LOWER(TITLE)");
			// Returns an empty list, never null, when nothing matches or the query fails. The
			// cursor is closed in every case.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					handoutList.add(cursorToObj(c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return handoutList;
	}

	/**
	 * Static so other queries that return handout columns can reuse it. The three flags are read
	 * as booleans from their stored text.
	 */
	public static Handout cursorToObj(Cursor c) {
		Handout handout = new Handout();
		handout.HANDOUT_ID = getString(c, "HANDOUT_ID");
		handout.SESSION_OR_EXB = getString(c, "SESSION_OR_EXB");
		handout.HANDOUT_TYPE = getString(c, "HANDOUT_TYPE");
		handout.TITLE = getString(c, "TITLE");
		handout.HANDOUT = getString(c, "HANDOUT");
		handout.REG_REQUIRED = getBoolean(c, "REG_REQUIRED");
		handout.REG_REQUIRED_SES = getBoolean(c, "REG_REQUIRED_SES");
		handout.ADDL_SECURITY = getBoolean(c, "ADDL_SECURITY");
		return handout;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
