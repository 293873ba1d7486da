/*
 * Reads sub-sessions from a per-event table "SubSession_" plus the event code with hyphens and
 * spaces removed, keyed by SESSION and SUBSESSION. The cursor helpers run the queries and position
 * the cursor on its first row. The list and detail methods walk those cursors into beans and
 * always close them. FetchSessions joins back to the matching "Session_" table to find the parent
 * sessions of a sub-session.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.EventSessions;
import com.lanleza.bean.EventSubSessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSubSessionDB extends MainDB {

	public EventSubSessionDB(Context ctx) {
		super(ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_GET_SUBSESSION_DELTAResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE" });
		ObjEndTag = "ITEM";
		tblTable = "SubSession_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("SESSION");
		PrimaryKey.add("SUBSESSION");
	}
	
	/**
	 * Copies only TITLE and SUBSESSION into each bean. Rows arrive ordered by start time, then by
	 * title ignoring case. An error ends the walk early but keeps the rows already added.
	 */
	public List<EventSubSessions> fromDatabase(String SESSION) {
		List<EventSubSessions> sslist = new ArrayList<EventSubSessions> ();
		Cursor c = subSessionFetch(SESSION);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					EventSubSessions eventSS = new EventSubSessions();
	                eventSS.setTitle(getString(c,"TITLE"));
	                eventSS.setSubSession(getString(c,"SUBSESSION"));
	                sslist.add(eventSS);
				} while(c.moveToNext());
			}
		} catch(Exception ex) {
		} finally {
			cursorDeactivate(c);
		}
		return sslist;
	}
	
	/**
	 * Each row overwrites the same bean, so when several rows match, the last one wins. When
	 * nothing matches, an empty bean is returned, not null.
	 */
	public EventSubSessions fetchSubSessionDetails(String session, String subSession) {
		EventSubSessions ess = new EventSubSessions();
		Cursor c = subSessionDetailsFetch(session, subSession);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do{
					ess.TITLE = getString(c, "TITLE");
					ess.BEGIN_DATE_TIME = getDate(c, "BEGIN_DATE_TIME");
					ess.END_DATE_TIME = getDate(c, "END_DATE_TIME");
					ess.LOCATION = getString(c, "LOCATION");
					ess.MEETING = getString(c,"MEETING");
					ess.DESCRIPTION = getString(c, "DESCRIPTION");
					ess.MOBILE_OPTIONS = getString(c, "MOBILE_OPTIONS");
					ess.ABSTRACT = getString(c, "ABSTRACT");
					ess.UD_FIELD4 = getDouble(c, "UD_FIELD4");
					ess.FLOORMAP_NUMBER = getString(c, "FLOORMAP_NUMBER");
				} while(c.moveToNext());
			}
		} catch(Exception ex) {
		} finally {
			cursorDeactivate(c);
		}
		return ess;
	}
	
	public Cursor subSessionDetailsFetch(String SESSION, String SUBSESSION) {
		Cursor c = null;
		try {
			// Passing null for the column list selects every column.
			c = DBtracker.query(tblTable, null, "SESSION=? AND SUBSESSION=?",
					new String[] { SESSION, SUBSESSION }, null, null, null);
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
	}
	
	public Cursor subSessionFetch(String SESSION) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "SESSION=?",
					new String[] { SESSION }, null, null, "datetime(BEGIN_DATE_TIME), LOWER(TITLE)");
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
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
		// These are the columns MainDB treats as required for this table.
		ReqFilds = new String[] { "TITLE", "SESSION", "SUBSESSION",
                "BEGIN_DATE_TIME", "END_DATE_TIME", "LOCATION" };
	}
	
	public Cursor FetchSessions(String SUBSESSION,String SESSION) {
        Cursor c = null;
        try {
            // The name is built the same way as tblTable, so both tables belong to the same event.
            String SessionTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
            // The subquery picks sessions that have a matching sub-session. Both values use LIKE,
            // and results are ordered by start time, then end time.
            String query = "select * from " + SessionTable + " WHERE SESSION IN(SELECT SESSION FROM "+tblTable+" WHERE SUBSESSION like ? AND SESSION like ?) ORDER BY datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME)";
            c = DBtracker.rawQuery(query, new String[] { SUBSESSION, SESSION });
            c.moveToFirst();
        } catch (Exception e) {
        	e.printStackTrace();
            cursorDeactivate(c);
        }
        return c;
    }

	public List<EventSessions> FetchSession(String SUBSESSION, String SESSION) {
        List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
        Cursor c = FetchSessions(SUBSESSION,SESSION);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                	// The inner try lets one bad row be skipped without ending the loop. Rows that
                	// map to null are also left out.
                	try {
                		EventSessions eventSessions = EventSessionDB.cursorToSession(c, EventSessionDB.ReadFull);
                        if (eventSessions != null) {
                        	eventSessionList.add(eventSessions);
                        }
                	} catch (Exception e1) {
                		
                	}
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            cursorDeactivate(c);
        }
        return eventSessionList;
    }
	
}
