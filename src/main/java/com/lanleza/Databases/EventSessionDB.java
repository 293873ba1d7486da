/*
 * Reads and writes one event's session table in the local SQLite store. It builds raw SQL that
 * joins session rows to the current user's personal-schedule rows, session notes and track rows,
 * but only when those tables exist and, for most queries, hold rows. The list fetches lower-case
 * the search text, double its quotes, build select, join, where and order clauses, and pass the
 * string to ExecuteRawQuery. GetSearchQuery supplies the shared text-match clause. cursorToSession
 * turns a result row into an EventSessions object at one of three read depths. inisializeMainDB
 * sets the table name from the event code.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.AppSharedPref;
import com.lanleza.bean.EventSessions;
import com.lanleza.parser.TrackParser;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EventSessionDB extends MainDB {
	/**
	 * Read depths for cursorToSession. ReadForCheckbox reads only SESSION and three flags.
	 * ReadForList adds the display columns. ReadFull adds every remaining mapped column.
	 */
	public static int ReadFull = 0, ReadForList = 1, ReadForCheckbox = 2;

	public EventSessionDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays
				.asList(new String[] { "ArrayOfDIS_APP_GET_SESSION_LIST_GENERAL_DELTA_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE" });
		ObjEndTag = "ITEM";
		// Hyphens and spaces are stripped from the event code, so the code "AB-12 X" gives the
		// table Session_AB12X.
		tblTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		// The list is cleared before adding, so calling this more than once still leaves SESSION
		// as the only key.
		PrimaryKey.clear();
		PrimaryKey.add("SESSION");
	}

	/**
	 * Lists server-delivered sessions that match the search. When the notes table has rows,
	 * sessions with notes come first; after that rows sort by begin time, then by title in lower
	 * case.
	 */
	public Cursor FetchNoteSort(String Search, boolean isMySessionTab) {
		Search = CommonFunctions.convertStringToLowerCase(Search);
		// quotes in the search text must not end the SQL string literal
		if (Search != null)
			Search = Search.replace("'", "''");
		Cursor c = null;
		try {
			boolean MySessionExists = false, hasNotes = false;
			String notesTblName = NotesDB.GetTableName(GetEventCode());
			// The ms columns and join are added only when the my-session table exists and has
			// rows; otherwise the select would name an alias that is not in the query.
			if (Table_exists(MySessionDB.GetTableName(GetEventCode())) && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0)
				MySessionExists = true;
			if (Table_exists(notesTblName)
					&& NotesDB.GetRecordsCount(NotesDB.GetTableName(GetEventCode()), context) > 0)
				hasNotes = true;
			String Query = "select ts.*";

			if (MySessionExists)
				Query += ",ms.User_ID,ms.isFromServer,ms.isInMySession";
			if (hasNotes)
				Query += ",tn.Notes";
			Query += ",datetime(ts.BEGIN_DATE_TIME) as sortdate,LOWER(ts.TITLE) as LT from " + tblTable + " ts";
			if (MySessionExists) {
				// Besides the current user's rows, the subquery keeps my-session rows whose
				// User_ID is null or empty.
				Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode())
						+ " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
				Query += ")) ms on ts.SESSION =  ms.SESSION";
			}
			if (hasNotes) {
				// The notes join matches only type 'S' notes of the current user, keyed by note ID
				// equal to the session code.
				Query += " left join " + notesTblName + " tn on tn.ID = ts.SESSION " + " and " + "Type like 'S'"
						+ " and " + "UserID like '" + GetUserID() + "'";
			}
			Query += " where";
			Query += " (ts.SESSION like '%" + Search + "%'";
			Query += " OR " + GetSearchQuery(Search, isMySessionTab);
			// isLocalyCreated='0' drops sessions added on the device through SessionInsert, and
			// rows with no begin time are dropped too.
			Query += ") and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
			Query += " order by ";
			if (hasNotes)
				Query += "case when ifNULL (tn.Notes,'') = '' then 1 else 0 end,";
			Query += "sortdate, LT";
			c = ExecuteRawQuery(Query);
			if (c != null) {
				c.moveToFirst();
			}
		} catch (Exception e) {
			// On failure the cursor is deactivated but still returned, so callers may get null or
			// a deactivated cursor.
			cursorDeactivate(c);
		}
		return c;
	}

	/**
	 * Differs from FetchNoteSort in three ways. It only checks that the my-session table exists.
	 * It uses an inner join, so only sessions with a my-session row remain. It filters on
	 * isInMySession='1' instead of isLocalyCreated, so sessions created on the device are listed
	 * as well.
	 */
	public Cursor FetchNoteSortForMySession(String Search, boolean isMySessionTab) {
		Search = CommonFunctions.convertStringToLowerCase(Search);
		// quotes in the search text must not end the SQL string literal
		if (Search != null)
			Search = Search.replace("'", "''");
		Cursor c = null;
		try {
			boolean MySessionExists = false, hasNotes = false;
			String notesTblName = NotesDB.GetTableName(GetEventCode());
			MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()));
			if (Table_exists(notesTblName)
					&& NotesDB.GetRecordsCount(NotesDB.GetTableName(GetEventCode()), context) > 0)
				hasNotes = true;
			String Query = "select ts.*";
			if (MySessionExists)
				Query += ",ms.User_ID,ms.isFromServer,ms.isInMySession";
			if (hasNotes)
				Query += ",tn.Notes as Notes";
			Query += ",datetime(ts.BEGIN_DATE_TIME) as sortdate,LOWER(ts.TITLE) as LT from " + tblTable + " ts";
			if (MySessionExists) {
				Query += " inner join (select * from " + MySessionDB.GetTableName(GetEventCode())
						+ " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
				Query += ")) ms on ts.SESSION =  ms.SESSION";
			}
			if (hasNotes) {
				Query += " left join " + notesTblName + " tn on tn.ID = ts.SESSION " + " and " + "Type like 'S'"
						+ " and " + "UserID like '" + GetUserID() + "'";
			}
			Query += " where";
			Query += " (ts.SESSION like '%" + Search + "%'";
			Query += " OR " + GetSearchQuery(Search, isMySessionTab);
			Query += ") and ms.isInMySession='1' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
			Query += " order by ";
			if (hasNotes)
				Query += "case when ifNULL (tn.Notes,'') = '' then 1 else 0 end,";
			Query += "sortdate, LT";
			c = ExecuteRawQuery(Query);
			if (c != null) {
				c.moveToFirst();
			}
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	/**
	 * Lists sessions grouped by track. With track rows present, it unions sessions joined to their
	 * tracks, labelled with the track title, and sessions in no track, labelled 'zzz'; the
	 * ordering then puts the 'zzz' group after the named tracks. A session in two tracks appears
	 * once under each. With no track rows, every session is labelled 'zzz'.
	 */
	public Cursor FetchTrackSort(String Search, boolean isMySessionTab) {
		Search = CommonFunctions.convertStringToLowerCase(Search);
		// quotes in the search text must not end the SQL string literal
		if (Search != null)
			Search = Search.replace("'", "''");
		Cursor c = null;
		try {
			String Query = "";
			boolean TracksExists = false, MySessionExists = false;
			if (Table_exists(TrackParser.GetTableName(GetEventCode()))
					&& TrackParser.GetRecordsCount(TrackParser.GetTableName(GetEventCode()), context) > 0)
				TracksExists = true;
			if (Table_exists(MySessionDB.GetTableName(GetEventCode()))
					&& MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0)
				MySessionExists = true;
			// Columns carries the ms column list and also the FROM clause, because GetTrackQuery
			// appends it directly after the Track_Head column.
			String Columns = GetMySessionColumns(MySessionExists);
			Columns += ",datetime(BEGIN_DATE_TIME) as sortdate,LOWER(TITLE) as LT From " + tblTable + " ts";

			Query += GetTrackQuery(MySessionExists, TracksExists, Columns, Search, isMySessionTab);
			if (TracksExists) {
				Query += " Union ";
				Query += GetTrackQuery(MySessionExists, false, Columns, Search, isMySessionTab);
				// The second branch keeps only sessions absent from the track table, so tracked
				// sessions are not listed again under 'zzz'.
				Query += " And ts.SESSION Not In(" + "select DISTINCT SESSION from "
						+ TrackParser.GetTableName(GetEventCode()) + " Order by SESSION)"
						+ " and isLocalyCreated='0'";
			}
			Query += " order by Track_Head,sortdate,LT";
			c = ExecuteRawQuery(Query);
			if (c != null) {
				c.moveToFirst();
			}
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	/**
	 * Reads the my-session column names with a query that returns no rows ("where 1=2"). It
	 * returns them as ",ms.Col1,ms.Col2", skipping SESSION, _id and Notes. For example, the
	 * columns _id, SESSION, User_ID and isInMySession give ",ms.User_ID,ms.isInMySession". It
	 * returns "" when MySessionExists is false.
	 */
	private String GetMySessionColumns(boolean MySessionExists) {
		String Columns = "";
		if (MySessionExists) {
			Cursor c = ExecuteRawQuery("select * from " + MySessionDB.GetTableName(GetEventCode()) + " where 1=2");
			Columns += ",";
			c.moveToFirst();
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (!c.getColumnName(i).equals("SESSION") && !c.getColumnName(i).equals("_id")
						&& !c.getColumnName(i).equals("Notes"))
					Columns += "ms." + c.getColumnName(i) + ",";
			}
			// Drops the trailing comma left by the loop.
			if (CommonFunctions.HasValue(Columns))
				Columns = Columns.substring(0, Columns.length() - 1);
			c.close();
		}
		return Columns;
	}

	/**
	 * Builds one arm of the FetchTrackSort union. ForTrack adds the inner join to the track table
	 * and uses TRACK_TITLE as Track_Head. Search must already be lower-cased and quote-escaped.
	 */
	public String GetTrackQuery(boolean MySessionExists, boolean ForTrack, String Columns, String Search,
			boolean isMySessionTab) {
		String Query = "";
		Query += "select ts.*, " + (ForTrack ? "TRACK_TITLE" : "'zzz'") + " as Track_Head";
		Query += Columns;
		if (MySessionExists) {
			Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '"
					+ GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
			Query += ")) ms on ts.SESSION =  ms.SESSION";
		}
		if (ForTrack)
			Query += " join " + TrackParser.GetTableName(GetEventCode()) + " tr on tr.SESSION = ts.SESSION";
		Query += " where (" + GetSearchQuery(Search, isMySessionTab);
		// Matching Track_Head lets a search hit track names. In the untracked arm Track_Head is
		// the literal 'zzz', so a search for "z" matches every untracked session.
		Query += " OR LOWER(Track_Head) like '%" + Search
				+ "%') and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
		return Query;
	}

	/**
	 * Returns an OR chain of LIKE tests on title, description (when that column exists), location
	 * and sub-session title or description. On the my-session tab it also tests the user's notes.
	 * The clause refers to the alias ts, so callers must name the session table ts.
	 */
	public String GetSearchQuery(String Search, boolean isMySessionTab) {
		String Query = "";
		Query += "LOWER(TITLE) like '%" + Search + "%'";

		if (field_exists("DESCRIPTION"))
			Query += " OR LOWER(DESCRIPTION) like '%" + Search + "%'";
		Query += " OR LOWER(LOCATION) like '%" + Search + "%'";
		String Subsession = "SubSession_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		// The sub-session table name is derived from the event code the same way as tblTable.
		if (Table_exists(Subsession)) {
			Query += " OR EXISTS(select 1 from SubSession_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "")
					+ " where SESSION = ts.SESSION" + " and (LOWER(TITLE) like '%" + Search + "%'";
			if (field_exists(Subsession, "DESCRIPTION"))
				Query += " OR LOWER(DESCRIPTION) like '%" + Search + "%'";
			Query += "))";
		}

		String notesTblName = NotesDB.GetTableName(GetEventCode());
		// embedding search criteria in the mySession Tab
		if (isMySessionTab && Table_exists(notesTblName) && CommonFunctions.HasValue(Search)) {
			// Before the clause is built, each of the user's type 'S' note rows is rewritten so
			// that MyNotes holds the readable text. Notes flagged IS_ENCRYPTED are Base64-decoded
			// first. This lets the LIKE below match plain text, and it writes to the database on
			// every such search.
			String queryToDecrypt = "SELECT * from " + notesTblName + " WHERE " + "Type like 'S'" + " and "
					+ "UserID like '" + GetUserID() + "'";
			Cursor c = ExecuteRawQuery(queryToDecrypt);

			if (c != null & c.getCount() > 0) {
				c.moveToFirst();

				do {
					String decryptedNotes = getString(c, "Notes");
					if (getBoolean(c, "IS_ENCRYPTED") && CommonFunctions.HasValue(decryptedNotes))
						decryptedNotes = CommonFunctions.convertBase64ToString(decryptedNotes);

					ContentValues objContent = new ContentValues();
					objContent.put("MyNotes", decryptedNotes);

					// The update is keyed by ID, so every note row sharing that ID receives the
					// same MyNotes value.
					DBtracker.update(notesTblName, objContent, "ID like ?", new String[] { getString(c, "ID") });
					objContent.clear();
				} while (c.moveToNext());
			}

			Query += " OR EXISTS(select 1 from " + notesTblName + " where ID = ts.SESSION" + " and " + "Type like 'S'"
					+ " and " + "UserID like '" + GetUserID() + "'";
			Query += " and (" + "MyNotes like '%" + Search + "%'))";
		}
		return Query;
	}

	public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID) {
		return FetchForDate(BEGIN_DATE_TIME, Search, matchSessionID, false, false, "");
	}

	public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID,
			boolean ListMySessionOnly) {
		return FetchForDate(BEGIN_DATE_TIME, Search, matchSessionID, ListMySessionOnly, false, "");
	}

	/**
	 * Main session query behind the FetchForDate overloads, FetchSession and GetMysessions. Unlike
	 * the other fetches it leaves the cursor before the first row. If building or running the
	 * query throws, it returns null.
	 */
	public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID,
			boolean ListMySessionOnly, boolean fromTracks, String trackID) {
		Search = CommonFunctions.convertStringToLowerCase(Search);
		// quotes in the search text must not end the SQL string literal
		if (Search != null)
			Search = Search.replace("'", "''");
		Cursor c = null;
		try {
			boolean MySessionExists = false;
			if (Table_exists(MySessionDB.GetTableName(GetEventCode()))
					&& MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0)
				MySessionExists = true;
			String Columns = GetMySessionColumns(MySessionExists);
			String Query = "select ts.*" + Columns;
			Query += ",datetime(BEGIN_DATE_TIME) as sortdate from " + tblTable + " ts";
			if (MySessionExists) {
				Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode())
						+ " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
				Query += ")) ms on ts.SESSION =  ms.SESSION";

			}
			if (matchSessionID)
				Query += " where (ts.SESSION like '" + Search + "')";
			else {
				Query += " where ";
				// Comparing date() of both sides keeps every session on that calendar day,
				// whatever its time.
				if (CommonFunctions.HasValue(BEGIN_DATE_TIME))
					Query += " date(BEGIN_DATE_TIME) = date('" + escapeQuotes(BEGIN_DATE_TIME) + "') and";

				if (fromTracks)
					Query += " ts." + joinTrackQuery(trackID) + " and";
				Query += " (ts.SESSION like '%" + Search + "%'";
				Query += " OR " + GetSearchQuery(Search, ListMySessionOnly);
				// The my-session list, when not opened from a track, filters on isInMySession='1'
				// instead of the server-only filter, so sessions created on the device are
				// included. The & on two booleans gives the same result as &&.
				if (ListMySessionOnly & !fromTracks)
					Query += ") and isInMySession='1'";
				else
					Query += ") and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
			}
			Query += " order by sortdate,LOWER(TITLE)";
			c = ExecuteRawQuery(Query);
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Returns a clause without a table alias, so FetchForDate prefixes "ts." and FetchAllDates
	 * uses it as is.
	 */
	public String joinTrackQuery(String trackID) {
		return "SESSION IN(Select SESSION from " + TrackParser.GetTableName(GetEventCode()) + " where " + "TRACK_ID = '"
				+ escapeQuotes(trackID) + "')";
	}

	private static String escapeQuotes(String value) {
		// Doubles single quotes so the value stays inside its SQL literal; null is returned
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the distinct calendar days that have sessions, in ascending order, for the same
	 * three list modes as FetchForDate.
	 */
	public List<Date> FetchAllDates(boolean ListMySessionOnly, boolean fromTracks, String trackID) {
		List<Date> sessionDates = new ArrayList<Date>();
		Cursor c = null;
		try {
			if (ListMySessionOnly & !fromTracks) {
				boolean hasMySession;
				hasMySession = Table_exists(MySessionDB.GetTableName(GetEventCode()))
						&& MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0;
				String Query = "select " + "date(BEGIN_DATE_TIME) as BDate" + " from " + tblTable + " ts";
				if (hasMySession) {
					// The inner join keeps only sessions with a my-session row for the user, or
					// for no user. Without that table the where clause is left to fail, and the
					// catch returns an empty list.
					Query += " join (select * from " + MySessionDB.GetTableName(GetEventCode())
							+ " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
					Query += ")) ms on ts.SESSION =  ms.SESSION";
				}
				Query += " where isInMySession='1' order by BDate ASC";
				c = ExecuteRawQuery(Query);
			} else {
				String[] objColumns = new String[] { "date(BEGIN_DATE_TIME) as BDate" };
				String whereQuery = "isLocalyCreated='0'";
				if (fromTracks) {
					whereQuery += " AND " + joinTrackQuery(trackID);
				}
				c = DBtracker.query(tblTable, objColumns, whereQuery, null, null, null, "BDate ASC");
			}
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Date date;
				do
					if (CommonFunctions.HasValue(c.getString(0))) {
						// Rows arrive sorted by day and each string is parsed as yyyy-MM-dd. The
						// contains check relies on Date equality, so five sessions on one day add
						// that day once.
						date = CommonFunctions.convertStringToDate("yyyy-MM-dd", c.getString(0));
						if (!sessionDates.contains(date))
							sessionDates.add(date);
					}
				while (c.moveToNext());
			}
		} catch (Exception e) {
		}
		// Runs after the try, so the cursor is released even when reading throws.
		cursorDeactivate(c);
		return sessionDates;
	}

	/**
	 * Returns the session whose code matches exactly, read at full depth, or null when no row
	 * matches or reading fails.
	 */
	public EventSessions FetchSession(String SESSION) {
		EventSessions eventSessions = null;
		Cursor c = FetchForDate("", SESSION, true);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				eventSessions = cursorToSession(c);
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return eventSessions;
	}

	public EventSessions FetchSessionForCheckbox(String SESSION) {
		EventSessions eventSessions = null;
		Cursor c = FetchForDate("", SESSION, true);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				eventSessions = cursorToSession(c, ReadForCheckbox);
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return eventSessions;
	}

	public static EventSessions cursorToSession(Cursor c) {
		return cursorToSession(c, ReadFull);
	}

	/**
	 * Copies columns into a new EventSessions object by name. Type chooses how many columns are
	 * read. If a read throws, the partly filled object is still returned, not null.
	 */
	public static EventSessions cursorToSession(Cursor c, int Type) {
		EventSessions eventSessions = null;
		try {
			eventSessions = new EventSessions();
			eventSessions.SESSION = MainDB.getString(c, "SESSION");
			eventSessions.CONFIGURABLE = MainDB.getBoolean(c, "CONFIGURABLE");
			eventSessions.COMPLIMENTARY = MainDB.getBoolean(c, "COMPLIMENTARY");
			eventSessions.isInMySession = MainDB.getBoolean(c, "isInMySession");

			if (Type != ReadForCheckbox) {
				eventSessions.TITLE = MainDB.getString(c, "TITLE");
				eventSessions.isLocalyCreated = MainDB.getBoolean(c, "isLocalyCreated");
				eventSessions.LOCATION = MainDB.getString(c, "LOCATION");
				eventSessions.HANDOUT_ICON = MainDB.getBoolean(c, "HANDOUT_ICON");

				eventSessions.BADGE1 = MainDB.getBoolean(c, "BADGE1");
				eventSessions.BADGE2 = MainDB.getBoolean(c, "BADGE2");
				eventSessions.BADGE3 = MainDB.getBoolean(c, "BADGE3");
				eventSessions.BADGE4 = MainDB.getBoolean(c, "BADGE4");
				eventSessions.BADGE5 = MainDB.getBoolean(c, "BADGE5");
				eventSessions.BADGE6 = MainDB.getBoolean(c, "BADGE6");
				eventSessions.BADGE7 = MainDB.getBoolean(c, "BADGE7");
				eventSessions.BADGE8 = MainDB.getBoolean(c, "BADGE8");
				eventSessions.BADGE9 = MainDB.getBoolean(c, "BADGE9");
				eventSessions.BADGE10 = MainDB.getBoolean(c, "BADGE10");

				eventSessions.BEGIN_DATE_TIME = MainDB.getDate(c, "BEGIN_DATE_TIME");
				eventSessions.END_DATE_TIME = MainDB.getDate(c, "END_DATE_TIME");

				if (Type == ReadFull) {
					eventSessions.IS_DEFAULT = MainDB.getBoolean(c, "IS_DEFAULT");
					eventSessions.EVALUATION_ENABLED = MainDB.getBoolean(c, "EVALUATION_ENABLED");
					eventSessions.EVALUATION_URL = MainDB.getString(c, "EVALUATION_URL");
					eventSessions.POLL_SURVEY_ID = MainDB.getInt(c, "POLL_SURVEY_ID");
					eventSessions.DESCRIPTION = MainDB.getString(c, "DESCRIPTION");
					eventSessions.SESSION_EVALUATION = MainDB.getInt(c, "SESSION_EVALUATION");
					eventSessions.EVALUATION_COMPLETED = MainDB.getBoolean(c, "EVALUATION_COMPLETED");
					eventSessions.POLL_COMPLETED = MainDB.getBoolean(c, "POLL_COMPLETED");
					eventSessions.ROOM_NUMBER = MainDB.getString(c, "ROOM_NUMBER");
					// FLOORMAP_NUMBER is tried first, and FLOORPLAN_NUMBER is used when it is
					// empty.
					eventSessions.FLOORPLAN_NUMBER = MainDB.getString(c, "FLOORMAP_NUMBER");
					if (!CommonFunctions.HasValue(eventSessions.FLOORPLAN_NUMBER))
						eventSessions.FLOORPLAN_NUMBER = MainDB.getString(c, "FLOORPLAN_NUMBER");
					eventSessions.SOURCE = MainDB.getString(c, "SOURCE");
					eventSessions.EXT_REG_ID = MainDB.getString(c, "EXT_REG_ID");
					eventSessions.UNIT_PRICE = MainDB.getDouble(c, "UNIT_PRICE");
					eventSessions.QUANTITY = MainDB.getDouble(c, "QUANTITY");
					eventSessions.Notes = MainDB.getString(c, "Notes");
					eventSessions.isEncrypted = MainDB.getBoolean(c, "IS_ENCRYPTED");
					eventSessions.CREATOR = MainDB.getBoolean(c, "CREATOR");
					eventSessions.ABSTRACT = MainDB.getString(c, "ABSTRACT");
					eventSessions.REG_REQUIRED = MainDB.getBoolean(c, "REG_REQUIRED");
					eventSessions.REG_REQUIRED_SES = MainDB.getBoolean(c, "REG_REQUIRED_SES");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventSessions;
	}

	/**
	 * Joins the session table to the user's type 'S' notes that are not empty. Here the alias ms
	 * names the notes table. It returns null when the notes table is absent.
	 */
	public Cursor FetchMySessionsNotes() {
		Cursor c = null;
		try {

			String notesTblName = NotesDB.GetTableName(GetEventCode());
			if (Table_exists(NotesDB.GetTableName(GetEventCode()))) {
				String Query = "select * from " + tblTable + " ts INNER join " + notesTblName + " ms on ts.SESSION =  "
						+ "ms.ID " + "where (ms.UserID like '" + GetUserID()
						+ "' OR ms.UserID = '' OR ms.UserID is NULL)" + " and ms.Notes !='' and Type='S' ";
				c = ExecuteRawQuery(Query);
				c.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Builds an HTML email body: a localized heading, then for each annotated session its title,
	 * begin date and time, end time, and notes. Encrypted notes are Base64-decoded. It returns ""
	 * when there are no such sessions.
	 */
	public String EmailFromDatabase() {
		String EmailBody = "";
		Cursor c = FetchMySessionsNotes();
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				EmailBody = "<b><u>"
						+ MainDB.getMessage(context, "APP_Sess_Notes_Colon")
						+ "</u></b><br/>";
				do {
					EventSessions eventSessions = cursorToSession(c);
					if (eventSessions != null) {
						if (CommonFunctions.HasValue(eventSessions.Notes))
							EmailBody += "     <br/><b>" + eventSessions.TITLE
									+ ", "
									+ CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat() + " "
											+ AppSharedPref.getAppHourFormat(), eventSessions.BEGIN_DATE_TIME)
									+ " - "
									+ CommonFunctions.convertDateToString(AppSharedPref.getAppHourFormat(),
											eventSessions.END_DATE_TIME) + "</b><br/>     "
									+ (eventSessions.isEncrypted ? CommonFunctions
											.convertBase64ToString(eventSessions.Notes) : eventSessions.Notes)
									+ "<br/>";
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return EmailBody;
	}

	/**
	 * Returns the user's my-session entries that match the search, read at full depth. It returns
	 * an empty list when the query fails or finds nothing.
	 */
	public List<EventSessions> GetMysessions(String Search) {
		List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
		Cursor c = FetchForDate("", Search, false, true);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				EventSessions eventSessions;
				do {
					eventSessions = cursorToSession(c);
					if (eventSessions != null)
						eventSessionList.add(eventSessions);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursorDeactivate(c);
		}
		return eventSessionList;
	}

	public void SessionDelete(String SESSION) {
		try {
			DBtracker.delete(tblTable, "SESSION=? ", new String[] { SESSION });
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a session created on the device and registers it in the user's my-session table. The
	 * SESSION argument is used only to delete an existing row. The new row's key is the current
	 * time formatted as HHmmssddMMyyyy, so two calls in the same second produce the same key.
	 * Returns 1 when no exception occurs, otherwise 0.
	 */
	public int SessionInsert(String Title, String SESSION, String Location, String BEGIN_DATE_TIME,
			String END_DATE_TIME, String Notes) {
		SessionDelete(SESSION);
		int value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("Title", Title);
			objContent.put("Location", Location);
			objContent.put("BEGIN_DATE_TIME", BEGIN_DATE_TIME);
			objContent.put("END_DATE_TIME", END_DATE_TIME);
			objContent.put("isLocalyCreated", "1");
			objContent.put("Notes", Notes);
			String s = CommonFunctions.convertDateToString("HHmmssddMMyyyy", new Date());
			objContent.put("SESSION", s);
			DBtracker.insert(tblTable, null, objContent);
			MySessionDB sdb = new MySessionDB(context);
			sdb.MySessionInsert(s, false);
			sdb.close();
			objContent.clear();
			value = 1;
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Sets Notes on the matching session row. It returns 1 even when no row matched, and 0 only if
	 * the update throws.
	 */
	public int SessionNotesInsert(String SESSION, String Notes) {

		int value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("Notes", Notes);
			DBtracker.update(tblTable, objContent, "SESSION like ?", new String[] { SESSION });
			objContent.clear();
			value = 1;
		} catch (Exception e) {
		}
		return value;
	}

	public Cursor Fetch(String FLOORPLAN_NUMBER) {
		Cursor c = null;
		try {
			// The argument is matched against LOCATION, with an exact equals test.
			c = DBtracker.query(tblTable, null, "LOCATION=?", new String[] { FLOORPLAN_NUMBER }, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
		}
		return c;
	}

	public List<EventSessions> getSessions(String Location) {
		List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
		Cursor c = Fetch(Location);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				EventSessions eventSess;
				do {
					eventSess = cursorToSession(c);
					if (eventSess != null)
						eventSessionList.add(eventSess);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return eventSessionList;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		// Rows written through this hook are marked as server data, which the list queries select
		// with isLocalyCreated='0'.
		objContent.put("isLocalyCreated", "0");
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		// Columns listed as required for this table, including the isLocalyCreated flag that the
		// queries filter on.
		ReqFilds = new String[] { "isLocalyCreated", "TITLE", "SESSION", "BEGIN_DATE_TIME", "END_DATE_TIME",
				"LOCATION", "DESCRIPTION" };
	}
}
