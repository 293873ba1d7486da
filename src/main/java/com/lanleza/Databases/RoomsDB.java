/*
 * Stores per-event room availability rows with no primary key and reads them three ways. GetDates
 * lists the days that have availability. GetRooms collapses each room's rows on one day into a
 * single Rooms entry. FetchAppointments returns a cursor over that room's booked slots for the
 * caller to close. Days are yyyy-MM-dd strings compared with SQLite's date(AVAIL_START), so values
 * from GetDates fit both other methods.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.Rooms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Room availability of the event: each row is a room (ROOM_NUMBER, ROOM_LOCATION, FLOORMAP_NUMBER)
 * available from AVAIL_START to AVAIL_END, with one booked appointment APPOINT_START..APPOINT_END
 * when the room already has one.
 */
public class RoomsDB extends MainDB {

	public RoomsDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_ROOM_AVAILABILITY_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "Rooms_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "ROOM_NUMBER", "ROOM_LOCATION", "FLOORMAP_NUMBER", "AVAIL_START",
				"AVAIL_END", "APPOINT_START", "APPOINT_END" };
	}

	// the days (yyyy-MM-dd) on which rooms are available
	public List<String> GetDates() {
		List<String> dates = new ArrayList<String>();
		Cursor c = null;
		try {
			// distinct over date() yields one entry per day, e.g. starts at 09:00 and 14:00 on one
			// day give a single date; blank starts are excluded.
			c = ExecuteRawQuery("select distinct date(AVAIL_START) from " + tblTable
					+ " where AVAIL_START != '' order by date(AVAIL_START)");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					if (c.getString(0) != null)
						dates.add(c.getString(0));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return dates;
	}

	// one entry per room available on the day
	public List<Rooms> GetRooms(String Date) {
		List<Rooms> rooms = new ArrayList<Rooms>();
		Cursor c = null;
		try {
			// Grouping by room turns several slots into one entry from the earliest start to the
			// latest end, e.g. 09:00 to 11:00 and 13:00 to 17:00 give 09:00 to 17:00; the APPOINT
			// columns are not selected.
			c = DBtracker.rawQuery("select ROOM_NUMBER, ROOM_LOCATION, FLOORMAP_NUMBER, MIN(AVAIL_START) as AVAIL_START,"
					+ " MAX(AVAIL_END) as AVAIL_END from " + tblTable
					+ " where date(AVAIL_START) = ? group by ROOM_NUMBER order by LOWER(ROOM_LOCATION), ROOM_NUMBER",
					new String[] { Date });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					rooms.add(CursorToObj(c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return rooms;
	}

	// booked appointments of a room on the day, in time order
	public Cursor FetchAppointments(String ROOM_NUMBER, String Date) {
		Cursor c = null;
		try {
			// Rows without a booking, meaning an empty or null APPOINT_START, are left out.
			c = DBtracker.query(tblTable, null,
					"ROOM_NUMBER = ? AND date(AVAIL_START) = ? AND APPOINT_START != '' AND APPOINT_START is not null",
					new String[] { ROOM_NUMBER, Date }, null, null, "datetime(APPOINT_START)");
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	/**
	 * Reads columns by name, so it serves both the grouped GetRooms cursor and full-row cursors.
	 */
	public Rooms CursorToObj(Cursor c) {
		Rooms room = new Rooms();
		room.ROOM_NUMBER = getString(c, "ROOM_NUMBER");
		room.ROOM_LOCATION = getString(c, "ROOM_LOCATION");
		room.FLOORMAP_NUMBER = getString(c, "FLOORMAP_NUMBER");
		room.AVAIL_START = getDate(c, "AVAIL_START");
		room.AVAIL_END = getDate(c, "AVAIL_END");
		room.APPOINT_START = getDate(c, "APPOINT_START");
		room.APPOINT_END = getDate(c, "APPOINT_END");
		return room;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
