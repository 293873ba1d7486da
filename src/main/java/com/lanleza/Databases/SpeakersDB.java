/*
 * Keeps the current event's speakers in a per-event table keyed by ID and reads them back. Fetch
 * returns a searchable, sorted cursor the caller must close. FetchSpeaker looks one speaker up by
 * ID and closes its own cursor. cursorToSpeaker maps a row to EventSpeakers, and GetTableName
 * builds the same per-event name for any meeting code.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.EventSpeakers;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class SpeakersDB extends MainDB {

	public SpeakersDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SPEAKERS_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "Speaker_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	/**
	 * Same naming as inisializeMainDB, e.g. meeting code CONF-2 A gives Speaker_CONF2A.
	 */
	public static String GetTableName(String MeetingCode) {
		return "Speaker_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "ID", "FULL_NAME", "FIRST_NAME", "LAST_NAME", "COMPANY" };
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
			// An empty term leaves no where clause, so every speaker is returned. Otherwise a row
			// matches on full name, first plus last name or company; e.g. jo smi matches Jo Smith
			// through the joined names.
			if (CommonFunctions.HasValue(s)) {
				whereQuery = "LOWER(FULL_NAME) LIKE '%" + s + "%' OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE '%" + s
						+ "%' OR LOWER(COMPANY) LIKE '%" + s + "%'";
			}
			// The value from the true call is lower-cased into sortcolumn next to all table
			// columns; the value from the false call is the ORDER BY.
			c = DBtracker.query(tblTable, new String[] { "*",
					"LOWER(" + getSortingOrder("SORT_SES_SPK", true) + ") as sortcolumn" },
					whereQuery, null, null, null, getSortingOrder("SORT_SES_SPK", false));
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public EventSpeakers FetchSpeaker(String ID) {
		EventSpeakers speaker = null;
		Cursor c = FetchFromID(ID);
		try {
			// Null is returned when no row has the ID or reading fails; the finally block closes
			// the cursor in both cases.
			if (c != null && c.getCount() > 0 && c.moveToFirst())
				speaker = cursorToSpeaker(c);
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return speaker;
	}

	/**
	 * If mapping throws part way, the partly filled object is still returned rather than null.
	 */
	public static EventSpeakers cursorToSpeaker(Cursor c) {
		EventSpeakers speaker = null;
		try {
			speaker = new EventSpeakers();
			speaker.ID = getString(c, "ID");
			speaker.MEETING_CONF = getString(c, "MEETING_CONF");
			speaker.FIRST_NAME = getString(c, "FIRST_NAME");
			speaker.LAST_NAME = getString(c, "LAST_NAME");
			speaker.FULL_NAME = getString(c, "FULL_NAME");
			speaker.EMAIL = getString(c, "EMAIL");
			speaker.WORK_PHONE = getString(c, "WORK_PHONE");
			speaker.COMPANY = getString(c, "COMPANY");
			speaker.TITLE = getString(c, "TITLE");
			speaker.DESIGNATION = getString(c, "DESIGNATION");
			speaker.BIOGRAPHY = getString(c, "BIOGRAPHY");
			speaker.SPEAKER_IMAGE = getString(c, "SPEAKER_IMAGE");
			speaker.CITY = getString(c, "CITY");
			speaker.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
			speaker.SPEAKER_TYPE = getString(c, "SPEAKER_TYPE");
			speaker.FULLADDRESS_1 = getString(c, "FULLADDRESS_1");
			speaker.FULLADDRESS_2 = getString(c, "FULLADDRESS_2");
		} catch (Exception e) {
		}
		return speaker;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
