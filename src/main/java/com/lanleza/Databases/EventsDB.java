/*
 * Records meeting codes with a past-event flag and removes everything stored for a meeting. The
 * constructor creates the table and, on a table lacking IS_PAST, adds that column and fills it
 * from EventType. removePastEvents selects rows flagged past or whose code is absent from the
 * parser's table, and passes each code to removeEventData. That method drops the meeting's own
 * tables, deletes its row and clears its preference keys. Exceptions are swallowed throughout, so
 * failures show up only as a count of 0, a null cursor or nothing done.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.AppSharedPref;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.CustomSQLiteDatabase;

public class EventsDB {

	Context context;
	public CustomSQLiteDatabase DBtracker;
	public final String tblEvents = "tblEvents";
	private final String tblEvents_CREATE ="create table if not exists "+tblEvents+"(" +
			"MEETING_CODE text, " +
			"IS_PAST boolean)";
	private final String tblEvents_ALTER = "ALTER TABLE " +tblEvents+" ADD COLUMN IS_PAST boolean";
	/**
	 * Sets IS_PAST to 1 where EventType is '1', otherwise 0, using an EventType column on this
	 * table.
	 */
	private final String tblEvents_UPDATE = "UPDATE "+tblEvents+" SET IS_PAST = (case when EventType like '1' then 1 else 0 end)";
	
	public EventsDB(Context _context) {
		context = _context;
		DBtracker = new CustomSQLiteDatabase(_context);
		create();
	}
	
	public void create(){
		ExecuteQuery(tblEvents_CREATE);
		if(!field_exists("IS_PAST")) {
			ExecuteQuery(tblEvents_ALTER);
			// The backfill runs only when the table already holds rows.
			if(GetCount(true) > 0){
				ExecuteQuery(tblEvents_UPDATE);
			}
		}
	}
	
	public boolean field_exists(String columnToCheck) { 
		// The condition 1=2 never matches, so the cursor carries the column names without reading
		// any rows.
		Cursor mCursor = DBtracker.query(tblEvents, null, "1=2", null, null, null, null);    
		if (mCursor != null) { 
			String[] columns = mCursor.getColumnNames(); 
			for (String string : columns) { 
				if(string.equalsIgnoreCase(columnToCheck)){ 
					return true;
				}
			}
		}
		mCursor.close();
		return false;
	}
	
	public int GetCount(boolean isTotalCount) {
		int count = 0;
		try {
			String query = "select COUNT(*) from " + tblEvents;
			if(!isTotalCount){
				// Uses the same filter as removePastEvents, so the count matches the rows it would
				// remove.
				query = query + " where IS_PAST=1 OR MEETING_CODE NOT IN(select MEETING_CODE from "+NewEventInfoParser.getTableName()+")";
			}
			Cursor c = ExecuteRawQuery(query);
			c.moveToFirst();
			if (c != null) {
				count = c.getInt(0);
			}
			cursorDeactivate(c);
		} catch (Exception ex) {
		}
		return count;
	}
	
	public void removePastEvents() {
		try {
			String query = "select * from " + tblEvents + " where IS_PAST=1 OR MEETING_CODE NOT IN(select MEETING_CODE from "+NewEventInfoParser.getTableName()+")";
			Cursor c = ExecuteRawQuery(query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					removeEventData(MainDB.getString(c, "MEETING_CODE"));
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			
		}
	}
	
	public void removeEventData(final String MEETING_CODE) {
		try {
			String query = "SELECT * FROM sqlite_master WHERE type = 'table' and (tbl_name like ? escape '\\' or tbl_name like ? escape '\\')";
			// The backslash escapes the underscore, which LIKE otherwise treats as a one-character
			// wildcard. For the code "AB-12 3", the patterns are %\_AB123 and %\_AB123\_%. These
			// match table names ending in _AB123 or containing _AB123_.
			String code = "%\\_" + MEETING_CODE.replaceAll("-", "").replaceAll(" ", "");
			Cursor cur = DBtracker.rawQuery(query, new String[] { code, code + "\\_%" });
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					ExecuteQuery("Drop table " + MainDB.getString(cur, "tbl_name"));
				} while (cur.moveToNext());
			}
			cursorDeactivate(cur);
			Delete(MEETING_CODE);
			
			AppSharedPref.remove(MEETING_CODE + "_SESSION");
			AppSharedPref.remove(MEETING_CODE + "_SESSIONSPEAKER");
			AppSharedPref.remove(MEETING_CODE + "_EXHIBITORS");
			AppSharedPref.remove(MEETING_CODE + "_EVENT_SPONSORS");
			AppSharedPref.remove(MEETING_CODE + "_SPEAKERS");
			AppSharedPref.remove(MEETING_CODE + "_SUBSESSION");
			AppSharedPref.remove(MEETING_CODE + "_SUBSESSIONSPEAKER");
			AppSharedPref.remove(MEETING_CODE + "_FLOORPLAN");
			AppSharedPref.remove(MEETING_CODE + "_TRACKS");
			AppSharedPref.remove(MEETING_CODE + "_HANDOUT");
			AppSharedPref.remove(MEETING_CODE + "_EVENT");
			
		} catch (Exception ex) {
		}
		
	}
	
	public int Insert(String MEETING_CODE, boolean isPast) {
		// Clearing the code first makes a repeat insert replace its row. Because Delete matches
		// with LIKE, a code containing % or _ can also remove other rows.
		Delete(MEETING_CODE);
		int value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("MEETING_CODE", MEETING_CODE);
			objContent.put("IS_PAST", isPast);
			DBtracker.insert(tblEvents, null, objContent);
			objContent.clear();
			value = 1;
		} catch (Exception ex) {
		}
		return value;
	}
	
	public void Delete(String MEETING_CODE) {
		try {
			DBtracker.delete(tblEvents, "MEETING_CODE like ?", new String[] { MEETING_CODE });
		} catch (Exception ex) {
		}
	}
	
	public void ExecuteQuery(String sQuery) {
		try {
			DBtracker.execSQL(sQuery);
		} catch (Exception ex) {
		}
	}
	
	public Cursor ExecuteRawQuery(String sQuery) {
		Cursor cursor;
		try {
			cursor = DBtracker.rawQuery(sQuery, null);
			// The cursor is placed on its first row here, and callers still call moveToFirst
			// themselves.
			cursor.moveToFirst();
		} catch (Exception ex) {
			cursor = null;
		}
		return cursor;
	}

	public void close() {
		
	}
	
	public void cursorDeactivate(Cursor c) {
		if (c != null) {
			c.deactivate();
			c.close();
		}
	}
	
}
