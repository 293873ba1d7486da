/*
 * Wraps the track table of the current event, keyed on TRACK_ID and SESSION together. Fetch
 * returns one cursor row per track, optionally filtered by title. cursorToTrack reads the current
 * row, and FromDatabase lists the non-empty track titles for one session.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.EventTracks;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackParser extends MainDB
{
	public TrackParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_TRACKS_SPResult","TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		// This must stay in step with GetTableName, which builds the same name from a given
		// meeting code.
		tblTable = "Tracks_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");

		// The key is the pair of both columns. Clearing first keeps a repeated run of this hook
		// from adding duplicate entries.
		PrimaryKey.clear();
		PrimaryKey.add("TRACK_ID");
		PrimaryKey.add("SESSION");
	}

	public static String GetTableName(String MeetingCode)
	{
		// Example: "MC-01 A" gives Tracks_MC01A.
		return "Tracks_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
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
		ReqFilds = new String[]{ "TRACK_ID", "SESSION", "TRACK_TITLE", "SORT" };
	}

	public Cursor Fetch(String Search)
	{
		Cursor c = null;
		try
		{
			String Query = null;
			Search = CommonFunctions.convertStringToLowerCase(Search);
			if(CommonFunctions.HasValue(Search))
				Query = "LOWER(TRACK_TITLE) like '%"+Search.replace("'", "''")+"%'";
			// Grouping by TRACK_ID gives one row per track even when its rows span several
			// sessions; the other columns then come from one of the grouped rows. Results are
			// ordered numerically by SORT, then by title ignoring case.
			c = DBtracker.query(tblTable, null, Query, null, "TRACK_ID", null, "CAST(SORT as INTEGER), LOWER(TRACK_TITLE)");
			c.moveToFirst();
		}
		catch(Exception e)
		{
			// On failure the cursor is released and null is returned, so callers must check for
			// null.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	/**
	 * Reads the current row. The bean is created before the try, so it is never null.
	 */
	public static EventTracks cursorToTrack(Cursor c)
	{
		EventTracks track = new EventTracks();
		try
		{
			track.TRACK_ID = getString(c, "TRACK_ID");
			track.SESSION = getString(c, "SESSION");
			track.TRACK_TITLE = getString(c, "TRACK_TITLE");
			track.SORT = getString(c, "SORT");
		}
		catch(Exception e)
		{

		}
		return track;
	}

	public List<String> FromDatabase(String Session)
	{
		List<String> list = new ArrayList<String>();
		Cursor c = null;
		try
		{
			// SESSION like ? matches ASCII letters regardless of case, and % or _ in Session act
			// as wildcards.
			c = DBtracker.query(tblTable, new String[]{"TRACK_TITLE"}, "SESSION like ?", new String[]{Session}, null, null, "CAST(SORT as INTEGER), LOWER(TRACK_TITLE)");
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				do
				{
					// Rows with an empty title are left out of the list.
					if(CommonFunctions.HasValue(getString(c, "TRACK_TITLE")))
						list.add(getString(c, "TRACK_TITLE"));
				}while(c.moveToNext());
			}
		}
		catch(Exception e)
		{

		}
		// The cursor is always released, and the list is empty when nothing matches or the query
		// fails.
		cursorDeactivate(c);
		return list;
	}
}
