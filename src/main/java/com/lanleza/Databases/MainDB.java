/*
 * Mirrors server XML responses into one SQLite table per subclass and offers static helpers that
 * read typed values from cursors. A subclass's inisializeMainDB sets tblTable, PrimaryKey and the
 * record tag. The constructor then creates the table with a placeholder _id column and adds any
 * required text columns. SetResponse stores a response stream, and InsertRecodsFromResponce runs a
 * SAX parse: the handler gathers each record's child elements into ContentValues, adds missing
 * columns on demand, then deletes, updates by key or inserts. The static context, the colsChecked
 * column cache and the inserted counter are state shared across these calls.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanleza.AppSharedPref;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.bean.UserInfo;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.CustomSQLiteDatabase;
import com.lanleza.utility.ProgressFilterInputStream;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class MainDB {

	/**
	 * Every constructor call overwrites this, and static helpers such as getSortColumns,
	 * isConnectLicenced and getStatusNumber open their databases with it, so at least one MainDB
	 * must be constructed before they are called.
	 */
	public static Context context;
	/**
	 * Column names that CreateRequiredFields adds as text columns when they are absent;
	 * SetRequiredFields fills this.
	 */
	public String[] ReqFilds;

	public static final String DATABASE_NAME = "MEMBER_CONNECT";

	public CustomSQLiteDatabase DBtracker;

	public ProgressFilterInputStream xmlResponse;

	public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Status codes returned by getStatusNumber; getConnectIconColor maps 2 and 1 to icons.
	 */
	public static final int SEND_CONNECT_REQUEST = 1;
	public static final int CONNECT_REQUEST_SENT = 2;
	public static final int UNBLOCK = 3;
	public static final int BLOCKED = 4;
	public static final int DISCONNECT = 5;
	public static final int BLOCK = 6;

	/**
	 * Must be set by inisializeMainDB, which the constructor runs before it builds Table_CREATE
	 * from this name.
	 */
	public String tblTable = "";
	public String Table_CREATE = "";
	/**
	 * Element names the handler never stores as columns.
	 */
	public List<String> ExceptionFields = new ArrayList<String>();
	/**
	 * Rebuilt by the handler for each record in PrimaryKey order, then passed as selection
	 * arguments to UpdateFromId or DeleteFromId.
	 */
	protected String[] PrimaryKeyValues;

	/**
	 * Name of the element that wraps one record; ChangeEndTag can replace it.
	 */
	protected String ObjEndTag = "";
	/**
	 * Key columns, joined with "and" to build where clauses; the value of the first one is also
	 * copied into _id.
	 */
	public List<String> PrimaryKey = new ArrayList<String>();

	public boolean UpdateOnly = false;
	public boolean RecordInsererted = false;
	public boolean DeleteAllBeforeInsert = false;

	public abstract void inisializeMainDB();

	public abstract void InsertDefaultValues(ContentValues values);

	public abstract String UpdateGetCountQuery();

	public abstract void SetRequiredFields();

	/**
	 * Column names already known to exist in tblTable, so field_exists reads the schema only on a
	 * cache miss.
	 */
	private HashMap<String, Boolean> colsChecked = new HashMap<String, Boolean>();

	/**
	 * inisializeMainDB must run before Table_CREATE is built so that tblTable is set, and create
	 * must run before the columns are altered; any exception is only printed, so the constructor
	 * still completes.
	 */
	public MainDB(Context context) {
		this.DBtracker = new CustomSQLiteDatabase(context);
		MainDB.context = context;
		inisializeMainDB();
		try {
			// Only the placeholder _id column is declared; every other column is added later as
			// text by CreateRequiredFields or AdColumn.
			this.Table_CREATE = "create table if not exists " + tblTable
					+ "(_id Integer)";
			this.create();
			this.SetRequiredFields();
			this.CreateRequiredFields();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns this so that it can be chained after construction, e.g. new
	 * SomeDB(ctx).ChangeEndTag("Item").
	 */
	public MainDB ChangeEndTag(String EndTag) {
		this.ObjEndTag = EndTag;
		return this;
	}

	public void CreateRequiredFields() {
		if (ReqFilds != null) {
			for (int i = 0; i < ReqFilds.length; i++) {
				// Each missing name is added as a text column; an alter that fails is swallowed by
				// ExecuteQuery.
				if (!field_exists(ReqFilds[i])) {
					String Query = "alter table " + tblTable + " add column "
							+ ReqFilds[i] + " text";

					ExecuteQuery(Query);
				}
			}
		}
	}

	/**
	 * inisializeMainDB is run again after the stream is stored, so any fields it sets are
	 * reapplied before parsing.
	 */
	public void SetResponse(ProgressFilterInputStream Responce) {
		this.xmlResponse = Responce;
		this.inisializeMainDB();
	}

	public void SetResponse(String Responce) {
		// A null response leaves the previous stream in place; the byte length given is the total
		// that the stream uses to track progress.
		if (Responce != null)
			this.xmlResponse = new ProgressFilterInputStream(
					new ByteArrayInputStream(Responce.getBytes()),
					Responce.getBytes().length);
		this.inisializeMainDB();
	}

	/**
	 * The returned count comes from the shared inserted counter, which is never reset, so it sums
	 * successful updates and inserts across every response this object has parsed.
	 */
	public int InsertRecodsFromResponce() {
		StoreToDatabaseSAX();
		RecordInsererted = true;
		log(tblTable + " = " + inserted);
		return inserted;
	}

	public static String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}

	/**
	 * Any exception from the preference store yields "".
	 */
	public String GetGameID() {
		String GameID = "";
		try {
			GameID = AppSharedPref.getString("GAME_ID", "");
		} catch (Exception e) {

		}
		return GameID;
	}

	public static String GetUserID() {
		String Userid = "";
		try {
			Userid = AppSharedPref.getUserID();
		} catch (Exception e) {

		}
		return Userid;
	}

	public String GetUserPosition() {
		String userPostion = "";
		try {
			UserInfoParser pref = new UserInfoParser(context);
			userPostion = pref.getString("POSITION");
			pref.close();
		} catch (Exception e) {

		}
		return userPostion;
	}

	/**
	 * The key joins the event code and tag, e.g. "E1" and "SORT" give "E1_SORT".
	 */
	public String getFromPref(String eventCode, String Tag) {
		return AppSharedPref.getString(eventCode + "_" + Tag, "");
	}

	/**
	 * With stored columns "LAST_NAME,FIRST_NAME", ReqColumnName true gives the concatenation
	 * expression "LAST_NAME||FIRST_NAME", while false gives "LOWER(LAST_NAME),LOWER(FIRST_NAME)"
	 * for case-insensitive ordering; true with no stored value gives "".
	 */
	public String getSortingOrder(String ColumName, boolean ReqColumnName) {
		String sortOrder = getSortColumns(ColumName);
		if (CommonFunctions.HasValue(sortOrder) && ReqColumnName) {
			sortOrder = sortOrder.replaceAll(",", "||");
		} else {
			if (ReqColumnName) {
				sortOrder = "";
			} else {
				sortOrder = "LOWER("
						+ sortOrder.replaceAll(",", "),LOWER(") + ")";
				;
			}
		}
		return sortOrder;
	}

	/**
	 * With alias "u" and "LAST_NAME,FIRST_NAME", the prefixing step gives "u.LAST_NAME,
	 * u.FIRST_NAME"; true then gives "u.LAST_NAME|| u.FIRST_NAME" and false gives
	 * "LOWER(u.LAST_NAME),LOWER( u.FIRST_NAME)".
	 */
	public String getSortingOrder(String ColumName, boolean ReqColumnName,
			String AliasName) {
		String sortOrder = AliasName + "."
				+ getSortColumns(ColumName).replaceAll(",", ", " + AliasName
						+ ".");
		if (CommonFunctions.HasValue(sortOrder) && ReqColumnName) {
			sortOrder = sortOrder.replaceAll(",", "||");
		} else {
			if (ReqColumnName) {
				sortOrder = "";
			} else {
				sortOrder = "LOWER("
						+ sortOrder.replaceAll(",", "),LOWER(") + ")";
				;
			}
		}
		return sortOrder;
	}

	/**
	 * Returns the text before the first comma, e.g. "LAST_NAME,FIRST_NAME" gives "LAST_NAME"; a
	 * single column is returned whole.
	 */
	public String getFirstSortColumn(String ColumnNames) {
		String firstColumn = "";
		try {
			firstColumn = getSortColumns(ColumnNames);
			if (CommonFunctions.HasValue(firstColumn)
					&& firstColumn.contains(",")) {
				firstColumn = firstColumn.substring(0,
						firstColumn.indexOf(","));
			}
		} catch (Exception e) {

		}
		return firstColumn;
	}

	/**
	 * Looks up the setting named by ColumNames for the current event code in the event info
	 * parser, which is closed before returning.
	 */
	public String getSortColumns(String ColumNames) {
		NewEventInfoParser ep = new NewEventInfoParser(context);
		String ColumnNames = ep.getString(GetEventCode(), ColumNames);
		ep.close();
		return ColumnNames;
	}

	/**
	 * The cursor is left on its first row and belongs to the caller; it is null when the query
	 * throws.
	 */
	public Cursor Fetch() {
		Cursor mCursor = null;
		try {
			mCursor = this.DBtracker.query(tblTable, null, null, null, null,
					null, null);
			mCursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * With PrimaryKey ["ID","EVENT"] the clause becomes "ID=? and EVENT=? ", so PrimaryKeyValue
	 * must hold the values in that order and count.
	 */
	public Cursor FetchFromID(String[] PrimaryKeyValue) {
		Cursor mCursor = null;
		try {
			String Query = "";
			for (String key : PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += key + "=? ";
			}
			mCursor = this.DBtracker.query(tblTable, null, Query,
					PrimaryKeyValue, null, null, null);
			mCursor.moveToFirst();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Only one selection argument is passed, so this matches tables whose PrimaryKey has one
	 * column.
	 */
	public Cursor FetchFromID(String PrimaryKeyValue) {
		Cursor mCursor = null;
		try {
			String Query = "";
			for (String key : PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += key + "=? ";
			}
			mCursor = this.DBtracker.query(tblTable, null, Query, new String[] { PrimaryKeyValue }, null,
					null, null);
			mCursor.moveToFirst();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Uses the same key clause as FetchFromID; errors are swallowed.
	 */
	public void DeleteFromId(String[] PrimaryKeyValue) {
		try {

			String Query = "";
			for (String key : PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += key + "=? ";
			}
			this.DBtracker.delete(tblTable, Query, PrimaryKeyValue);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the number of rows changed, or -1 when the update throws; the handler treats any
	 * result below 1 as no match and inserts instead.
	 */
	public int UpdateFromId(ContentValues values, String[] PrimaryKeyValue) {
		int Updated = -1;
		try {
			String Query = "";
			for (String key : PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += key + "=? ";
			}
			Updated = this.DBtracker.update(tblTable, values, Query,
					PrimaryKeyValue);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Updated;
	}

	/**
	 * The subclass clause is appended after the table name, e.g. "where STATUS='A'" gives "select
	 * count(*) from T where STATUS='A'"; cursorDeactivate then closes DBtracker as well as the
	 * cursor.
	 */
	public int GetCount() {
		int Count = 0;
		try {
			String Query = UpdateGetCountQuery();
			Query = "select count(*) from " + tblTable
					+ (CommonFunctions.HasValue(Query) ? " " + Query : "");
			Cursor c = ExecuteRawQuery(Query);
			;
			if (c != null) {
				c.moveToFirst();
				Count = c.getInt(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Count;
	}

	/**
	 * Opens DATABASE_NAME through the given context, independent of any instance, and returns 0
	 * when anything throws.
	 */
	public static int GetRecordsCount(String Table, Context context) {
		int Count = 0;
		try {
			String Query = "select count(*) from " + Table;
			SQLiteDatabase DBtracker = null;
			if (DBtracker == null || (DBtracker != null && !DBtracker.isOpen()))
				DBtracker = context.openOrCreateDatabase(DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			Cursor c = DBtracker.rawQuery(Query, null);
			c.moveToFirst();
			if (c != null) {
				Count = c.getInt(0);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Count;
	}

	/**
	 * Incremented by the handler for each successful update or insert.
	 */
	int inserted = 0;

	// Collects each record element of the response into ContentValues and stores it in tblTable
	DefaultHandler handler = new DefaultHandler() {

		// Text of the element being read; it is reset at every start tag, so at an end tag it
		// holds the text gathered since the most recent start tag.
		private StringBuilder Value = new StringBuilder();

		// Record being built; null outside a record, so fields seen there are not stored.
		ContentValues objContent = null;
		boolean TO_DELETE = false;

		// A record-boundary tag opens a new empty record and clears the delete flag.
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			Value = new StringBuilder();

			if (CommonFunctions.HasValue(qName) && IsStartTag(qName)) {
				objContent = new ContentValues();
				TO_DELETE = false;
			}
		}

		// Skips SOAP wrappers and array or result containers, e.g. "soap:Body", "ArrayOfUser",
		// "GetUsersResponse", "GetUsersResult", plus any name in ExceptionFields.
		boolean IsIgnoreTag(String tag) {
			return CommonFunctions.HasValue(tag)
					&& (ExceptionFields.contains(tag)
							|| tag.startsWith("ArrayOf") || tag
								.startsWith("soap")
							|| tag.endsWith("Response") || tag
								.endsWith("Result"));
		}

		// Besides ObjEndTag, names such as "DIS_xxxResult" or "APP_LOGINResult" mark a record, so
		// a whole result element is stored as one row.
		boolean IsStartTag(String tag) {
			return CommonFunctions.HasValue(tag)
					&& (ObjEndTag.equals(tag)
							|| (tag.endsWith("Result") && tag.startsWith("DIS_")) || (tag
								.endsWith("Result") && tag
								.startsWith("APP_LOGIN")));
		}

		// The record check comes first, so a tag matching IsStartTag closes the record even though
		// IsIgnoreTag would also match a "Result" name; records with no values are not written.
		@Override
		public void endElement(String nsURI, String strName, String qName)
				throws SAXException {
			if (CommonFunctions.HasValue(qName)) {
				if (IsStartTag(qName) && objContent != null
						&& objContent.valueSet().size() > 0) {
					PerformAction(new DbRows(objContent, TO_DELETE));
					objContent = null;
					TO_DELETE = false;
				} else if (qName.equals("TO_DELETE")) {
					try {
						// "1" or "true" in any case gives true; the text is not trimmed here, so
						// "0", "false", other text, or a value with surrounding spaces gives
						// false.
						TO_DELETE = Integer.parseInt(Value.toString()) == 1 ? true
								: false;
					} catch (NumberFormatException e) {
						TO_DELETE = Boolean.parseBoolean(Value.toString());
					}
				} else if (!IsIgnoreTag(qName) && objContent != null) {
					// Values are trimmed; a repeated element in one record overwrites the earlier
					// value.
					objContent.put(qName, Value.toString().trim());
				}
			}
		}

		@Override
		public void fatalError(SAXParseException exception)
				throws SAXException {
			super.fatalError(exception);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Signals full progress to whatever reads the stream's percentage.
			xmlResponse.Percentage = 100f;
		}

		// For PrimaryKey ["ID"] and <ID>42</ID>, PrimaryKeyValues becomes ["42"] and _id is set to
		// "42"; the row is then deleted, or updated and inserted only if the update changed no
		// row.
		private void PerformAction(DbRows row) {
			if (row.objContent != null) {
				long insert = -1;
				int count = 0;
				if (PrimaryKey.size() > 0) {
					PrimaryKeyValues = new String[PrimaryKey.size()];
					for (String key : PrimaryKey) {
						PrimaryKeyValues[count] = row.objContent
								.getAsString(key);
						if (count == 0)
							row.objContent
									.put("_id", row.objContent
											.getAsString(key));
						count++;
					}
				}
				if (row.TO_DELETE) {
					DeleteFromId(PrimaryKeyValues);
				} else {
					// Counted before InsertDefaultValues adds the subclass defaults.
					int size = row.objContent.size();
					InsertDefaultValues(row.objContent);
					insert = -1;
					// Every key, including defaults, becomes a column before writing, so the
					// update or insert does not name a missing column.
					Set<String> columns = row.objContent.keySet();
					for (String Name : columns)
						AdColumn(Name);

					if (PrimaryKey.size() > 0) {
						addLocalPrimaryKeyvalue();
						insert = UpdateFromId(row.objContent, PrimaryKeyValues);
						if (insert > 0)
							inserted++;
					}
					if (insert < 1 && size > 0)
						if (DBtracker.insert(tblTable, null, row.objContent) > 0)
							inserted++;
				}
			}
		}

		// The parser may split one element's text over several calls, so the text is appended.
		public void characters(char ch[], int start, int length)
				throws SAXException {
			try {
				Value.append(ch, start, length);
			} catch (Exception ex) {

			}
		}

	};

	/**
	 * Hook run just before the keyed update; it is empty here.
	 */
	public void addLocalPrimaryKeyvalue() {

	}

	/**
	 * One parsed record paired with its delete flag.
	 */
	class DbRows {
		ContentValues objContent = null;
		boolean TO_DELETE = false;

		DbRows(ContentValues objContent, boolean TO_DELETE) {
			this.TO_DELETE = TO_DELETE;
			this.objContent = objContent;
		}
	}

	/**
	 * field_exists("") primes colsChecked with the table's current columns before parsing; rows
	 * are written as each record ends, so those stored before a parse error remain, and the error
	 * is only printed.
	 */
	private int StoreToDatabaseSAX() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();

			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			field_exists("");
			mySAXParser.parse(xmlResponse, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inserted;
	}

	/**
	 * The always-false where clause returns no rows but still exposes the column names, which are
	 * cached; matching is exact and case-sensitive.
	 */
	public boolean field_exists(String ColumnToCheck) {
		if (colsChecked.containsKey(ColumnToCheck))
			return true;

		String query = "1=2";
		Cursor mCursor = this.DBtracker.query(tblTable, null, query, null,
				null, null, null);
		if (mCursor != null) {
			String[] colNames = mCursor.getColumnNames();
			for (String string : colNames) {
				colsChecked.put(string, true);
			}
			if (colsChecked.containsKey(ColumnToCheck))
				return true;
		}
		mCursor.close();
		return false;
	}

	/**
	 * Unlike the single-argument form, this checks any table, matches case-insensitively and
	 * caches nothing.
	 */
	public boolean field_exists(String InTable, String ColumnToCheck) {
		String query = "1=2";
		Cursor mCursor = this.DBtracker.query(InTable, null, query, null, null,
				null, null);
		if (mCursor != null) {
			String[] colNames = mCursor.getColumnNames();
			for (String string : colNames) {
				if (string.equalsIgnoreCase(ColumnToCheck))
					return true;
			}
		}
		mCursor.close();
		return false;
	}

	/**
	 * Looks for a matching sqlite_master name first, then for any object whose tbl_name matches;
	 * either hit returns true.
	 */
	public boolean Table_exists(String InTable) {

		boolean Table_Exist = false;
		String Query = "select * from sqlite_master where name = ?";

		Cursor mCursor = this.DBtracker.rawQuery(Query, new String[] { InTable });
		if (mCursor != null && mCursor.moveToFirst()) {
			Table_Exist = true;
			mCursor.close();
		} else {
			mCursor.close();
			Query = "select * from sqlite_master where tbl_name = ?";

			mCursor = this.DBtracker.rawQuery(Query, new String[] { InTable });
			if (mCursor != null && mCursor.moveToFirst()) {
				Table_Exist = true;
				mCursor.close();
			} else {
				mCursor.close();
			}

		}
		return Table_Exist;
	}

	/**
	 * Errors are swallowed, so callers such as AdColumn confirm success through field_exists.
	 */
	public void ExecuteQuery(String sQuery) {
		try {
			this.DBtracker.execSQL(sQuery);
		} catch (Exception e) {

		}
	}

	/**
	 * The cursor is moved to its first row; it is null if the query throws.
	 */
	public Cursor ExecuteRawQuery(String sQuery) {
		Cursor c = null;
		try {
			c = this.DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public void DeleteAll() {
		try {
			this.DBtracker.delete(this.tblTable, null, null);
		} catch (Exception e) {

		}
	}

	/**
	 * The statement is skipped only when the parentheses are adjacent, as in "create table T()";
	 * the default "(_id Integer)" gives 12, so it runs.
	 */
	public void create() {
		int collength = 0;
		if (CommonFunctions.HasValue(Table_CREATE)) {
			int StartPos = -1;
			int EndPos = -1;
			StartPos = Table_CREATE.indexOf("(");
			EndPos = Table_CREATE.indexOf(")");
			collength = (EndPos - StartPos);
		}

		if (collength != 1)
			this.ExecuteQuery(this.Table_CREATE);
	}

	public void upgrade() {
		create();
	}

	public void close() {
		DBtracker.close();
	}

	/**
	 * Closes the database helper as well as the cursor, so the owner's connection is closed too.
	 */
	public void cursorDeactivate(Cursor c) {
		DBtracker.close();
		if (c != null) {
			c.deactivate();
			c.close();
		}
	}

	public void DropTable() {
		try {
			this.DBtracker.execSQL("DROP TABLE IF EXISTS " + this.tblTable);
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes only rows whose MEETING_CONF column equals the given value.
	 */
	public void DeleteAllOrg(String MEETING) {
		try {
			this.DBtracker.delete(this.tblTable, "MEETING_CONF=?",
					new String[] { MEETING });
		} catch (Exception e) {

		}
	}

	/**
	 * If the exact column is absent, the first column whose name contains ColName is used, e.g.
	 * "IS_MYCONTACT" matches "U_IS_MYCONTACT"; only "true" or "1" in any case yields true, and a
	 * cursor not on a row yields false.
	 */
	public static boolean getBoolean(Cursor c, String ColName) {
		boolean rerurnVal = false;
		try {
			if (c != null) {
				int ColIndex = c.getColumnIndex(ColName);

				if (ColIndex == -1) {
					int ColTempIndex = -1;
					for (int i = 0; i < c.getColumnCount(); i++) {
						if (c.getColumnName(i).contains(ColName)) {
							ColTempIndex = i;
							break;
						}
					}

					if (ColTempIndex != -1)
						rerurnVal = c.getString(ColTempIndex) != null
								&& (c.getString(ColTempIndex)
										.equalsIgnoreCase("true") || c
										.getString(ColTempIndex)
										.equalsIgnoreCase("1")) ? true : false;
					return rerurnVal;
				}
				return (ColIndex != -1 && CommonFunctions.HasValue(c
						.getString(ColIndex))) ? (c.getString(ColIndex)
						.equalsIgnoreCase("true") || c.getString(ColIndex)
						.equalsIgnoreCase("1")) ? true : false : false;
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return rerurnVal;
	}

	/**
	 * Gives "" when the column is missing, its value is null or empty, or reading throws.
	 */
	public static String getString(Cursor c, String ColName) {
		String rerurnVal = "";
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex != -1) {

					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getString(ColIndex);
					else {
						return rerurnVal;
					}
				}
			} catch (Exception e) {
			}
		}
		return rerurnVal;
	}

	/**
	 * Parses with the same pattern as COMMON_DATE_FORMAT; null when the column is missing or empty
	 * or when reading or converting throws.
	 */
	public static Date getDate(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex != -1) {
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return CommonFunctions.convertStringToDate(
								"yyyy-MM-dd'T'HH:mm:ss",
								c.getString(ColIndex));
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Non-empty text is read as a double; otherwise 0.0.
	 */
	public static Double getDouble(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex != -1) {
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getDouble(ColIndex);
				}
			} catch (Exception e) {
			}
		}
		return 0.0;
	}

	/**
	 * Non-empty text is read as an int; otherwise 0.
	 */
	public static int getInt(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex != -1) {

					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getInt(ColIndex);
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * After each alter, field_exists misses the cache and rereads the schema, which ends the loop
	 * once the column exists; at most five attempts are made, and existing rows are set to '' so
	 * they read as empty rather than NULL.
	 */
	void AdColumn(String Name) {
		try {
			int Tried = 0;
			while (Tried < 5 && !field_exists(Name.trim())) {
				String Column = quoteIdentifier(Name.trim());
				String Query = "alter table " + tblTable + " add column "
						+ Column + " text";
				ExecuteQuery(Query);
				Query = "UPDATE " + tblTable + " SET " + Column
						+ " = IFNULL(" + Column + ",'')";
				ExecuteQuery(Query);
				Tried++;
			}
		} catch (Exception e) {

		}
		colsChecked.put(Name, true);
	}

	/**
	 * Wraps the name in double quotes and doubles embedded ones, e.g. a"b becomes "a""b", so names
	 * with spaces or quotes still form valid SQL.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Uses the single-key FetchFromID; returns an empty UserInfo if anything throws.
	 */
	public UserInfo getFromID(String ID) {
		UserInfo Obj = new UserInfo();
		try {
			Cursor RowCur = FetchFromID(ID);
			Obj = UserCursorToObj(RowCur);
		} catch (Exception e) {

		}
		return Obj;
	}

	/**
	 * Reads the cursor's current row; missing columns take the helper defaults, and the icon color
	 * needs other databases opened through the static context.
	 */
	public static UserInfo UserCursorToObj(Cursor c) {
		UserInfo obj = new UserInfo();
		if (c != null) {
			obj.ID = getString(c, "ID");
			obj.FIRST_NAME = getString(c, "FIRST_NAME");
			obj.LAST_NAME = getString(c, "LAST_NAME");
			obj.COMPANY = getString(c, "COMPANY");
			obj.WORK_PHONE = getString(c, "WORK_PHONE");
			obj.EMAIL = getString(c, "EMAIL");
			obj.ADDRESS_1 = getString(c, "ADDRESS_1");
			obj.ADDRESS_2 = getString(c, "ADDRESS_2");
			obj.CITY = getString(c, "CITY");
			obj.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
			obj.ZIP = getString(c, "ZIP");
			obj.COUNTRY = getString(c, "COUNTRY");
			obj.LATITUDE = getDouble(c, "LATITUDE");
			obj.LONGITUDE = getDouble(c, "LONGITUDE");
			obj.DISTANCE = getDouble(c, "DISTANCE");
			obj.DISPLAY_PIN = getString(c, "DISPLAY_PIN");
			obj.FULL_NAME = getString(c, "FULL_NAME");
			obj.FAX = getString(c, "FAX");
			obj.WEBSITE = getString(c, "WEBSITE");
			obj.CATEGORY = getString(c, "CATEGORY");
			obj.CATEGORY_NO = getInt(c, "CATEGORY_NO");
			obj.HOME_PHONE = getString(c, "HOME_PHONE");
			obj.cPROFILE_DESCRIPTION = getString(c, "PROFILE_DESCRIPTION");
			obj.cCONNECT_THRO_REQUEST = getBoolean(c, "CONNECT_THRO_REQUEST");
			obj.CDO_NOT_DISTURB = getBoolean(c, "DO_NOT_DISTURB");
			obj.IS_MYCONTACT = getBoolean(c, "IS_MYCONTACT");
			obj.cPICTURE = getString(c, "PICTURE");
			obj.IS_COMPANY_RECORD = getBoolean(c, "IS_COMPANY_RECORD");
			obj.TITLE = getString(c, "TITLE");
			obj.DESIGNATION = getString(c, "DESIGNATION");
			obj.CONTACT_PHONE = getString(c, "CONTACT_PHONE");
			obj.CONNECT_ID = getInt(c, "CONNECT_ID");
			obj.MESSAGE = getString(c, "MESSAGE");
			obj.USERID = getString(c, "USERID");
			obj.LAST_UPDATED = getDate(c, "LAST_UPDATED");
			obj.SENT_DATE = getString(c, "SENT_DATE");
			obj.REQUEST_STATUS = getString(c, "REQUEST_STATUS");
			obj.STATUS = getString(c, "STATUS");
			obj.LIST_LINE_2 = getString(c, "LIST_LINE_2");
			obj.LIST_LINE_3 = getString(c, "LIST_LINE_3");
			obj.IS_ENCRYPTED = getBoolean(c, "IS_ENCRYPTED");

			obj.CONNECT_ICON_COLOR = getConnectIconColor(c);
		}
		return obj;
	}

	public void log(String Message) {
		Log.d("test", Message);
	}

	/**
	 * Opens the menu table through the static context and checks whether the "CONNECT" module is
	 * licensed.
	 */
	public static boolean isConnectLicenced() {
		MainMenuDB mdb = new MainMenuDB(context);
		boolean isVisible = mdb.isModuleLicenced("CONNECT");
		mdb.close();
		return isVisible;
	}

	// 0 = no icon, 1 = contact, 2 = request sent, 3 = request can be sent
	public static int getConnectIconColor(Cursor cursor) {

		if (!isConnectLicenced())
			return 0;

		if (getString(cursor, "ID").equalsIgnoreCase(GetUserID()))
			return 0;

		if (CommonFunctions.HasValue(GetEventCode())
				&& !isSpecificFooterVisible("DISPLAY_CONNECT")) {
			return 0;
		}

		int iStatus = getStatusNumber(cursor);

		if (getBoolean(cursor, "IS_MYCONTACT"))
			return 1;
		else if (iStatus == 2)
			return 2;
		else if (iStatus == 1)
			return 3;

		return 0;
	}

	/**
	 * A missing or zero CONNECT_ID gives 0; otherwise the first letter of the upper-cased request
	 * status for this row's ID decides, e.g. a "Pending" request sent by the current user to a
	 * non-contact reached through requests gives 'P' and CONNECT_REQUEST_SENT, while the same
	 * request from another user falls through to 0.
	 */
	public static int getStatusNumber(Cursor cursor) {
		if (getInt(cursor, "CONNECT_ID") == 0) {
			return 0;
		} else {
			// A space stands for no request row or an empty status.
			char status = ' ';
			boolean isSender = false;

			RequestsDB rdb = new RequestsDB(context);
			Cursor cur = rdb.GetStatus(getString(cursor, "ID"));

			if (cur != null && cur.getCount() > 0) {
				String sStatus = getString(cur, "REQUEST_STATUS");

				String sSenderID = getString(cur, "SENDERID");

				if (sSenderID.equals(GetUserID()))
					isSender = true;

				if (CommonFunctions.HasValue(sStatus)) {
					sStatus = CommonFunctions.convertStringToUpperCase(sStatus);
					status = sStatus.charAt(0);
				}
			}
			// Also closes the requests database connection.
			rdb.cursorDeactivate(cur);

			if (status == 'B') {
				if (isSender)
					return UNBLOCK;
				else
					return BLOCKED;
			}

			if (getBoolean(cursor, "CONNECT_THRO_REQUEST")
					&& !getBoolean(cursor, "IS_MYCONTACT")) {
				if (status == 'R' || status == ' ' || status == 'D') {
					return SEND_CONNECT_REQUEST;
				} else if ((status == 'S' || status == 'P') && isSender)
					return CONNECT_REQUEST_SENT;
			} else if (getBoolean(cursor, "IS_MYCONTACT")) {
				if (getBoolean(cursor, "CONNECT_THRO_REQUEST"))
					return DISCONNECT;
				else
					return BLOCK;
			}
		}
		return 0;
	}

	/**
	 * Per-event visibility flag read through the static context.
	 */
	public static boolean isSpecificFooterVisible(String Column) {
		NewEventInfoParser ep = new NewEventInfoParser(context);
		boolean isVisible = ep.isVisible(GetEventCode(), Column);
		ep.close();
		return isVisible;
	}

	/**
	 * Yields whatever RESOURCE_TEXT a default ResourceMessages holds when no row matches the code.
	 */
	public static String getMessage(Context c, String Code) {
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}

	/**
	 * Code and text are read from the cursor's current row only when it has rows; errors leave the
	 * defaults, and both the cursor and database are closed before returning.
	 */
	public static ResourceMessages getResourceMessage(Context c, String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					rMess.RESOURCE_CODE = getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = getString(cur, "RESOURCE_TEXT");
				}
			} catch (Exception ex) {

			}
		}
		rDB.cursorDeactivate(cur);
		rDB.close();
		return rMess;
	}

}
