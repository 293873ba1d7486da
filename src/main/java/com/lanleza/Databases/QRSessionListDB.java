/*
 * Sets up a per-event table of sessions keyed by SESSION and reads it back. getSessionList returns
 * an open cursor over the sessions whose name contains a search term, and cursorToObj maps the
 * current row to a QRSessionList. The caller owns the returned cursor and must close it.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.QRSessionList;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * Sessions of the event whose attendance can be scanned (SmartScan).
 */
public class QRSessionListDB extends MainDB {

	public QRSessionListDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_QR_SESSION_LIST_SPResult",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "QRSessionList_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("SESSION");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "SESSION", "NAME", "BEGIN_DATE_TIME", "END_DATE_TIME" };
	}

	public Cursor getSessionList(String Search) {
		// Lower-casing both the term and NAME makes the match ignore case; an empty term gives
		// like '%%', which matches every non-null name.
		String s = CommonFunctions.convertStringToLowerCase(Search);
		// escape quotes so the search term stays inside the SQL literal
		if (s == null)
			s = "";
		s = s.replace("'", "''");
		Cursor c = null;
		try {
			// Rows come ordered by start time, then end time, then lower-cased name.
			c = DBtracker.query(tblTable, null, "LOWER(NAME) like '%" + s + "%'", null, null, null,
					"datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME), LOWER(NAME)");
			c.moveToFirst();
		} catch (Exception e) {
			// On failure the cursor is closed and null is returned, so callers must check for
			// null.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public static QRSessionList cursorToObj(Cursor c) {
		QRSessionList session = new QRSessionList();
		session.NAME = getString(c, "NAME");
		session.BEGIN_DATE_TIME = getDate(c, "BEGIN_DATE_TIME");
		session.END_DATE_TIME = getDate(c, "END_DATE_TIME");
		return session;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
