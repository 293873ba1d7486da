/*
 * Stores events from a web-service answer in tblEventInfo using the insertion methods inherited
 * from MainDB, stamping each row with an EventType. The key is the meeting code plus the type, so
 * the same event can be stored once for each type. InsertRecodsFromResponce(int) sets the type
 * before the inherited insert runs, and the overridden key and default-value hooks read it. Fetch,
 * getEventFromMeetingCode and cursorToObj read rows back into cursors and EventInfo objects.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.EventInfo;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class EventInfoParser extends MainDB
{
	/**
	 * 0 until InsertRecodsFromResponce(int) sets it; it keeps the last value set for later
	 * inserts.
	 */
	private int EventType = 0;

	public EventInfoParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_EVENTS_SPResult","TO_DELETE","ROOT","ERROR_MESSAGE");
		// Set to ITEM only when no end tag was set before, so an existing value is kept.
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblEventInfo";

		// Key order matters, because addLocalPrimaryKeyvalue writes the type into index 1.
		PrimaryKey.clear();
		PrimaryKey.add("MEETING_CODE");
		PrimaryKey.add("EventType");
	}

	@Override
	public void addLocalPrimaryKeyvalue()
	{
		// Index 1 is EventType, the second key column; it is filled before the inherited method
		// runs.
		PrimaryKeyValues[1] = String.valueOf(EventType);
		super.addLocalPrimaryKeyvalue();
	}

	@Override
	public void InsertDefaultValues(ContentValues Content) {
		// Every inserted row gets the current type, which is the value DeleteEvents and Fetch
		// filter on.
		Content.put("EventType", String.valueOf(EventType));
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[]{ "MEETING_CODE", "EventType" };
	}

	/**
	 * Sets the type first so that the hooks above stamp it on each row, then returns the inherited
	 * insert's result.
	 */
	public int InsertRecodsFromResponce(int Type)
	{
		EventType = Type;
		return InsertRecodsFromResponce();
	}

	public void DeleteEvents(int Type)
	{
		try
		{
			// Removes every row of the given type; a failure is ignored and leaves the table as it
			// was.
			DBtracker.delete(tblTable, "EventType like ?", new String[]{String.valueOf(Type)});
		}
		catch(Exception e)
		{

		}
	}

	public Cursor Fetch(String Type, String Search)
	{
		Cursor c = null;
		try
		{
			// Quotes are doubled so the text stays one SQL literal; for example, o'neil becomes
			// o''neil. A null Type throws here, and Fetch then returns null.
			String Query = "EventType like '"+Type.replace("'", "''")+"'";
			Search = CommonFunctions.convertStringToLowerCase(Search);
			// With no search text, only the type filter applies; otherwise the lower-cased text is
			// matched as a substring of TITLE or CITY.
			if(CommonFunctions.HasValue(Search))
			{
				Search = Search.replace("'", "''");
				Query += " and (LOWER(TITLE) like '%"+Search+"%' OR LOWER(CITY) like '%"+Search+"%')";
			}
			// Rows are ordered by begin date, then by title regardless of case.
			c = DBtracker.query(tblTable, null, Query, null, null, null, "datetime(BEGIN_DATE), LOWER(TITLE)");
			// Positioned on the first row so the caller can read it directly.
			c.moveToFirst();
		}
		catch(Exception e)
		{
			// On any failure the cursor is released and null is returned instead.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	/**
	 * Never returns null: when no row matches or the query fails, a new empty EventInfo is
	 * returned. If several types share the code, the first row the query returns is used.
	 */
	public EventInfo getEventFromMeetingCode(String MeetingCode)
	{
		EventInfo objInfo = new EventInfo();
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, null, "MEETING_CODE like ?", new String[]{MeetingCode}, null, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				objInfo = cursorToObj(c);
			}
		}
		catch(Exception e)
		{

		}
		// Released on every path, including after a failure.
		cursorDeactivate(c);
		return objInfo;
	}

	/**
	 * Reads the columns by name; if any read throws, the remaining fields keep their defaults and
	 * the partly filled object is still returned.
	 */
	public static EventInfo cursorToObj(Cursor c)
	{
		EventInfo obj = new EventInfo();
		try
		{
			obj.MEETING_CODE = getString(c, "MEETING_CODE");
			obj.TITLE = getString(c, "TITLE");
			obj.DESCRIPTION = getString(c, "DESCRIPTION");
			obj.ADDRESS_1 = getString(c, "ADDRESS_1");
			obj.ADDRESS_2 = getString(c, "ADDRESS_2");
			obj.CITY = getString(c, "CITY");
			obj.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
			obj.ZIP = getString(c, "ZIP");
			obj.COUNTRY = getString(c, "COUNTRY");
			obj.IS_REG = getBoolean(c, "IS_REG");
			obj.MEET_IMAGE = getString(c, "MEET_IMAGE");
			obj.USER_ID = getString(c, "USER_ID");
			obj.EXB_MAP = getString(c, "EXB_MAP");
			obj.LONGITUDE = getString(c, "LONGITUDE");
			obj.LATITUDE = getString(c, "LATITUDE");
			obj.IS_DEFAULT = getBoolean(c, "IS_DEFAULT");
			obj.REG_DATE = getDate(c, "REG_DATE");
			obj.CREATED_DATE = getDate(c, "CREATED_DATE");
			obj.DISPLAY_CONNECT = getBoolean(c, "DISPLAY_CONNECT");
			obj.DISPLAY_EXBS = getBoolean(c, "DISPLAY_EXBS");
			obj.DISPLAY_SPEAKERS = getBoolean(c, "DISPLAY_SPEAKERS");
			obj.DISPLAY_SESSIONS = getBoolean(c, "DISPLAY_SESSIONS");
			obj.EVENT_COLOR = getString(c, "EVENT_COLOR");
			obj.IMAGE_COLOR = getString(c, "IMAGE_COLOR");
			obj.FOOTER_COLOR = getString(c, "FOOTER_COLOR");
			obj.SORT_EXBS = getString(c, "SORT_EXBS");
			obj.SORT_SPKRS = getString(c, "SORT_SPKRS");
			obj.SORT_ATTENDEES = getString(c, "SORT_ATTENDEES");
			obj.SORT_TRACKS = getString(c, "SORT_TRACKS");
			// The stored type column goes into Event_Type.
			obj.Event_Type = getInt(c, "EventType");
			obj.MEETING_URL = getString(c, "MEETING_URL");
			obj.MY_SESSION_LOGIN = getBoolean(c, "MY_SESSION_LOGIN");
			obj.EVALUATION_URL = getString(c, "EVALUATION_URL");
			obj.FULL_BANNER_PORT = getString(c, "FULL_BANNER_PORT");
			obj.FULL_BANNER_LAND = getString(c, "FULL_BANNER_LAND");
			obj.FULL_BANNER_SQUARE = getString(c, "FULL_BANNER_SQUARE");
			obj.POLL_SURVEY_ID = getInt(c, "POLL_SURVEY_ID");
			obj.BEGIN_DATE = getDate(c, "BEGIN_DATE");
			obj.END_DATE = getDate(c, "END_DATE");
			obj.MOBILE_OPTIONS = getString(c, "MOBILE_OPTIONS");
			obj.CATEGORY_TEXT = getString(c, "CATEGORY_TEXT");
			obj.CATEGORY_IMAGE = getString(c, "CATEGORY_IMAGE");
			obj.MEET_TAG = getString(c, "MEET_TAG");
			obj.MEET_MAP = getString(c, "MEET_MAP");
			obj.MEET_FILE1 = getString(c, "MEET_FILE1");
			obj.MEET_FILE2 = getString(c, "MEET_FILE2");
			obj.CATEGORY_VISIBILITY = getBoolean(c, "CATEGORY_VISIBILITY");
		}
		catch(Exception e)
		{

		}
		return obj;
	}
}
