/*
 * Links speakers to sub-sessions through the per-event table "SubSessionSpeakerList_" plus the
 * cleaned event code. Its four-column key lets the same speaker appear with several SPEAKER_TYPE
 * values in one sub-session. FetchSpeakers joins it to the "Speaker_" table to list a
 * sub-session's speakers. FetchSessions joins it to the "SubSession_" table to list a speaker's
 * sub-sessions. The List methods walk those cursors into beans and close them.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.EventSpeakers;
import com.lanleza.bean.EventSubSessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSubSessionSpeakerListDB extends MainDB {

	public EventSubSessionSpeakerListDB(Context ctx) {
		super(ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_GET_SS_SPEAKER_LIST_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE" });
		ObjEndTag = "ITEM";
		tblTable = "SubSessionSpeakerList_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("SPEAKER_ID");
		PrimaryKey.add("SESSION");
		PrimaryKey.add("SUBSESSION");
		PrimaryKey.add("SPEAKER_TYPE");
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
		ReqFilds = new String[] { "SESSION", "SUBSESSION", "FULL_NAME",
				"PHONE", "EMAIL" };
	}
	
	/**
	 * Rows are mapped with SpeakersDB.cursorToSpeaker, rows that map to null are skipped, and the
	 * cursor is closed in finally.
	 */
	public List<EventSpeakers> FetchSpeaker(String SESSION,
            String SUBSESSION) {

        List<EventSpeakers> eventSpeakersList = new ArrayList<EventSpeakers> ();
        Cursor c = FetchSpeakers( SESSION, SUBSESSION);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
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
	

	// Speakers of a sub-session
	public Cursor FetchSpeakers(String SESSION, String SUBSESSION) {
		Cursor c = null;

		try {

			String SpkTable = "Speaker_"
					+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");

			// This is an implicit join on S.ID = SS.SPEAKER_ID. The link table's type, session,
			// subsession and sort columns are added to each speaker row. getSortingOrder builds
			// the ORDER BY with the alias S.
			c = DBtracker.rawQuery("select S.*,SS.SPEAKER_TYPE,SS.SESSION,SS.SUBSESSION,SS.SORT_ORDER from "
					+ SpkTable
					+ " S ,"
					+ tblTable
					+ " SS where S.ID = SS.SPEAKER_ID and SESSION like ?"
					+ " AND SUBSESSION like ?"
					+ " Order by " + getSortingOrder("SORT_SES_SPK", false, "S"),
					new String[] { SESSION, SUBSESSION });
			c.moveToFirst();

		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
	}
	
	/**
	 * Each bean gets only the title, codes and the two dates. Order follows FetchSessions, by
	 * start time and then end time.
	 */
	public List<EventSubSessions> FetchSubSessions(String SPEAKER_ID) {
		List<EventSubSessions> sslist = new ArrayList<EventSubSessions> ();
		Cursor c = FetchSessions(SPEAKER_ID);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					EventSubSessions eventSS = new EventSubSessions();
	                eventSS.TITLE = getString(c,"TITLE");
	                eventSS.SUBSESSION = getString(c,"SUBSESSION");
	                eventSS.SESSION = getString(c,"SESSION");
	                eventSS.BEGIN_DATE_TIME = getDate(c,"BEGIN_DATE_TIME");
	                eventSS.END_DATE_TIME = getDate(c,"END_DATE_TIME");
	                sslist.add(eventSS);
				} while(c.moveToNext());
			}
		} catch(Exception ex) {
		} finally {
			cursorDeactivate(c);
		}
		return sslist;
	}
	
	public Cursor FetchSessions(String SPEAKER_ID) {
        Cursor c = null;

        try {

            String SessionTable = "SubSession_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");

             // The join matches on both SUBSESSION and SESSION, because the sub-session table's
             // key pairs the two.
             c =  DBtracker.rawQuery("select S.* from "+SessionTable+" S Join " + tblTable + " SS On S.SUBSESSION = SS.SUBSESSION AND S.SESSION = SS.SESSION WHERE SPEAKER_ID like ? ORDER BY datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME)", new String[] { SPEAKER_ID });
             c.moveToFirst();

        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return c;
    }

}
