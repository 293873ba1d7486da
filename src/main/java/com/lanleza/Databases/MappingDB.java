/*
 * Stores the links between sessions and speakers of the current event in a table named after the
 * event code and keyed by SESSION, SPEAKER_ID and SPEAKER_TYPE. FetchSpeaker joins this table with
 * the event's speakers table to list a session's speakers, and FetchSession joins it with the
 * event's session table to list a speaker's sessions. Rows are converted by the static mappers of
 * SpeakersDB and EventSessionDB, and both methods return an empty list when nothing matches or the
 * query fails.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.EventSessions;
import com.lanleza.bean.EventSpeakers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Links between the sessions and the speakers of the event (SESSION, SPEAKER_ID, SPEAKER_TYPE).
 */
public class MappingDB extends MainDB {

	public MappingDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SESSION_SPEAKER_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		// The event code is stripped the same way as in GetTableName and the other event tables,
		// so the joins find matching names.
		tblTable = "Mapping_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("SESSION");
		PrimaryKey.add("SPEAKER_ID");
		PrimaryKey.add("SPEAKER_TYPE");
	}

	public static String GetTableName(String MeetingCode) {
		return "Mapping_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "SESSION", "SPEAKER_ID", "SPEAKER_TYPE" };
	}

	// Speakers of a session
	public List<EventSpeakers> FetchSpeaker(String SESSION) {
		List<EventSpeakers> eventSpeakersList = new ArrayList<EventSpeakers>();
		Cursor c = null;
		try {
			// Selecting M.SPEAKER_TYPE and M.SESSION puts the link's columns next to the speaker's
			// own, so cursorToSpeaker can read them from the same row.
			c = DBtracker.rawQuery("select S.*,M.SPEAKER_TYPE,M.SESSION from "
					+ SpeakersDB.GetTableName(GetEventCode()) + " S ,"
					+ tblTable + " M where S.ID = M.SPEAKER_ID and M.SESSION like ?"
					+ " Order by " + getSortingOrder("SORT_SES_SPK", false, "S"),
					new String[] { SESSION });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					// A null from the mapper skips the row, but the loop goes on.
					EventSpeakers spk = SpeakersDB.cursorToSpeaker(c);
					if (spk != null)
						eventSpeakersList.add(spk);
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			cursorDeactivate(c);
		}
		return eventSpeakersList;
	}

	// Sessions of a speaker
	public List<EventSessions> FetchSession(String SPEAKER_ID) {
		List<EventSessions> sessionList = new ArrayList<EventSessions>();
		Cursor c = null;
		try {
			// Built the same way as the other event tables, so it matches the session table of the
			// same event.
			String SessionTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
			c = DBtracker.rawQuery("select S.* from " + SessionTable + " S Join " + tblTable
					+ " M On S.SESSION = M.SESSION WHERE M.SPEAKER_ID like ?"
					+ " ORDER BY datetime(S.BEGIN_DATE_TIME), datetime(S.END_DATE_TIME)",
					new String[] { SPEAKER_ID });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					EventSessions session = EventSessionDB.cursorToSession(c);
					if (session != null)
						sessionList.add(session);
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			cursorDeactivate(c);
		}
		return sessionList;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
