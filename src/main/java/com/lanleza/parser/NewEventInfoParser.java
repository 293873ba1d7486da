/*
 * Wraps the tblNewEvents table of events keyed on MEETING_CODE. The single-event lookups
 * (getString, isVisible, getEventFromMeetingCode) query by meeting code and read the first
 * matching row. Fetch builds the list cursor from GetListQuery's filter, putting featured events
 * first, and GetMapList turns the upcoming-events cursor into beans. addColumn and
 * updatePollStatus change the table directly with SQL.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.NewEventInfo;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewEventInfoParser extends MainDB
{
	/**
	 * Held as a constant so that the static getTableName can give the name without an instance.
	 */
	private static final String TABLE_NAME = "tblNewEvents";

	public NewEventInfoParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_EVENTS_SPResult","TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable=TABLE_NAME;

		PrimaryKey.clear();
		PrimaryKey.add("MEETING_CODE");
	}

	public static String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public void InsertDefaultValues(ContentValues Content) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
	}

	/**
	 * Reads one column of the first event whose MEETING_CODE matches, through the inherited
	 * getString(Cursor, String) that this method overloads. It returns an empty string when
	 * nothing matches or the query fails. Because the match uses like, ASCII letters match
	 * regardless of case and % or _ in the code act as wildcards.
	 */
	public String getString(String MeetingCode, String Column)
	{
		String Value="";
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{Column}, "MEETING_CODE like ?", new String[]{MeetingCode}, null, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				Value = getString(c, Column);
			}
		}
		catch(Exception e)
		{

		}
		// Runs on both the success and the failure path, so the cursor is always released.
		cursorDeactivate(c);
		return Value;
	}

	/**
	 * Uses the same lookup as getString but reads the column as a boolean. It returns false when
	 * no row matches or the query fails.
	 */
	public boolean isVisible(String MeetingCode, String Column)
	{
		boolean Visible = false;
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{Column}, "MEETING_CODE like ?", new String[]{MeetingCode}, null, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				Visible = getBoolean(c, Column);
			}
		}
		catch(Exception e)
		{

		}
		cursorDeactivate(c);
		return Visible;
	}

	/**
	 * Returns an empty NewEventInfo, not null, when no event matches, so a miss cannot be detected
	 * by a null check.
	 */
	public NewEventInfo getEventFromMeetingCode(String MeetingCode)
	{
		NewEventInfo objInfo = new NewEventInfo();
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
		cursorDeactivate(c);
		return objInfo;
	}

	/**
	 * Builds the WHERE clause for the event list. For example, PastTab false and Search "Expo"
	 * give the display filter, then NOT over the past test, then (LOWER(TITLE) like '%expo%' OR
	 * the same test on city, state and country).
	 */
	private String GetListQuery(boolean PastTab, String Search)
	{
		// Boolean columns may hold 1 or the text true, so both forms are tested. IFNULL turns a
		// null IS_PAST into an empty string, so such events count as not past and appear on the
		// upcoming tab.
		String Query = "(DISPLAY_IN_LIST = 1 OR DISPLAY_IN_LIST like 'true') and ";
		String Past = "(IFNULL(IS_PAST,'') like 'true' OR IFNULL(IS_PAST,'') = '1')";
		Query += PastTab ? Past : "NOT " + Past;
		Search = CommonFunctions.convertStringToLowerCase(Search);
		if(CommonFunctions.HasValue(Search))
		{
			// Doubling single quotes keeps a value such as O'Hare inside the SQL string literal.
			Search = Search.replace("'", "''");
			Query += " and (LOWER(TITLE) like '%"+Search+"%' OR LOWER(CITY) like '%"+Search+"%'"
					+ " OR LOWER(STATE_PROVINCE) like '%"+Search+"%' OR LOWER(COUNTRY) like '%"+Search+"%')";
		}
		return Query;
	}

	public Cursor Fetch(boolean PastTab, String Search)
	{
		Cursor c = null;
		try
		{
			// Featured events sort first (0 before 1). Then rows sort by sortdate, which is
			// BEGIN_DATE passed through SQLite datetime(), newest first on the past tab and oldest
			// first otherwise. Ties are broken by title, ignoring case.
			c = DBtracker.query(tblTable, new String[]{"*","datetime(BEGIN_DATE) as sortdate"}, GetListQuery(PastTab, Search), null, null, null,
					"(CASE WHEN FEATURED_EVENT like 'true' OR FEATURED_EVENT = '1' THEN 0 ELSE 1 END), sortdate" + (PastTab ? " DESC" : "") + ", LOWER(TITLE)");
			c.moveToFirst();
		}
		catch(Exception e)
		{
			// On failure the cursor is released and null is returned; GetMapList handles that
			// null.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	/**
	 * Always asks for the upcoming tab (PastTab false) with the given search. It returns an empty
	 * list when the cursor is null, empty or fails partway.
	 */
	public List<NewEventInfo> GetMapList(String Search)
	{
		List<NewEventInfo> list = new ArrayList<NewEventInfo>();
		Cursor c = Fetch(false, Search);
		if(c!=null)
		{
			try
			{
				if(c.getCount()>0)
				{
					c.moveToFirst();
					do
					{
						list.add(cursorToObj(c));
					}while(c.moveToNext());
				}
			}
			catch(Exception e)
			{

			}
		}
		cursorDeactivate(c);
		return list;
	}

	/**
	 * Reads the current row. Unlike the other converters in this package, it creates the bean
	 * before the try, so it never returns null.
	 */
	public static NewEventInfo cursorToObj(Cursor c)
	{
		NewEventInfo obj = new NewEventInfo();
		try
		{
			obj.MEETING_CODE = getString(c, "MEETING_CODE");
			obj.MEET_TYPE = getString(c, "MEET_TYPE");
			obj.TITLE = getString(c, "TITLE");
			obj.DESCRIPTION = getString(c, "DESCRIPTION");
			obj.ADDRESS_1 = getString(c, "ADDRESS_1");
			obj.ADDRESS_2 = getString(c, "ADDRESS_2");
			obj.ADDRESS_3 = getString(c, "ADDRESS_3");
			obj.CITY = getString(c, "CITY");
			obj.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
			obj.ZIP = getString(c, "ZIP");
			obj.COUNTRY = getString(c, "COUNTRY");
			obj.EMAIL = getString(c, "EMAIL");
			obj.PHONE = getString(c, "PHONE");
			obj.WEBSITE = getString(c, "WEBSITE");
			obj.MEET_IMAGE = getString(c, "MEET_IMAGE");
			obj.MEETING_URL = getString(c, "MEETING_URL");
			obj.FULL_BANNER_PORT = getString(c, "FULL_BANNER_PORT");
			obj.EVENT_APP_URL_ANDROID = getString(c, "EVENT_APP_URL_ANDROID");
			// An empty latitude or longitude becomes null rather than an empty string.
			obj.LATITUDE = CommonFunctions.HasValue(getString(c, "LATITUDE")) ? getString(c, "LATITUDE") : null;
			obj.LONGITUDE = CommonFunctions.HasValue(getString(c, "LONGITUDE")) ? getString(c, "LONGITUDE") : null;
			obj.SORT_EXBS = getString(c, "SORT_EXBS");
			obj.UD_FIELD2 = getString(c, "UD_FIELD2");
			obj.UD_FIELD5 = getString(c, "UD_FIELD5");
			obj.BEGIN_DATE = getDate(c, "BEGIN_DATE");
			obj.END_DATE = getDate(c, "END_DATE");
			obj.REG_DATE = getDate(c, "REG_DATE");
			obj.FEATURED_EVENT = getBoolean(c, "FEATURED_EVENT");
			obj.IS_PAST = getBoolean(c, "IS_PAST");
			obj.IS_REG = getBoolean(c, "IS_REG");
			obj.POLL_COMPLETED = getBoolean(c, "POLL_COMPLETED");
			obj.POLL_SURVEY_ID = getInt(c, "POLL_SURVEY_ID");
		}
		catch(Exception e)
		{

		}
		return obj;
	}

	/**
	 * Adds a text column, then sets its null values to '' in every row, so later reads see an
	 * empty string instead of null. The name is trimmed before each use.
	 */
	public void addColumn(String Name)
	{
		ExecuteQuery("alter table "+tblTable+" add column "+Name.trim()+" text");
		ExecuteQuery("UPDATE "+tblTable+" SET "+Name.trim()+" = IFNULL("+Name.trim()+",'')");
	}

	public void updatePollStatus(int status, String MeetingCode)
	{
		try
		{
			// The status is written as quoted text, so 1 is stored as '1'. Single quotes in the
			// meeting code are doubled. The = comparison makes this an exact, case-sensitive
			// match, unlike the like lookups above.
			DBtracker.execSQL("Update "+tblTable+" set POLL_COMPLETED = '"+status+"' where MEETING_CODE = '"+MeetingCode.replace("'", "''")+"'");
		}
		catch(Exception e)
		{
			// Errors are only printed and are not passed to the caller.
			e.printStackTrace();
		}
	}
}
