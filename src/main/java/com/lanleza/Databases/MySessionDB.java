package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * This Database file is used for Session table which stores users selected sessions and Users can delete these session
 * this class as well as contain methods to manipulate session information in Session Table for various sqlite operation the 
 * methods in this class.
 * 
 */

public class MySessionDB extends MainDB{
	
    public MySessionDB(Context context) 
    {
    	super(context);
    }
    
    /*
	 * this method inializes the some global variables which are required for parsing new fields 
	 * for my sessions table
    */
	public void inisializeMainDB()
	{
		/* the XML tags which appears in the fetchsessions webservice
    	 * but not have corresponding fields in the table and user to delete this xml elements from response of webservice*/
    	ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SESSION_LIST_USER_SPResult","TO_DELETE","RESPONSE","ROOT", "ERROR_MESSAGE");
    	ObjEndTag = "ITEM";
    	//set the table name for this session fetch class
    	tblTable = "MySessions_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
    	
    	// Setting the primary keys in the primary key ArrayList. Primary keys will be used in the Select Query whereclause
    	PrimaryKey.clear();
    	PrimaryKey.add("SESSION");
    	PrimaryKey.add("User_ID");
	}

	public void addLocalPrimaryKeyvalue()
	{
		// Index 1 is the User_ID slot, following the order of the PrimaryKey list, so local
		// lookups are scoped to the current user.
		PrimaryKeyValues[1] = GetUserID();
		super.addLocalPrimaryKeyvalue();
	}
	
	/* This static function get the table name by passing the event code
	 * this is static so that this method is less memory use and can be called in another classes which 
	 * need to use the table name in the any sql query
	*/
	public static String GetTableName(String MeetingCode)
	{
		return  "MySessions_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");		
	}

	
	
	/*
	 * this method insert the session when user selects in my sessions. 
	 * inputs 
	 * isFromServer if true the isFromServer field is set to 1 otherwise 0
	*/
    public int MySessionInsert(String SESSION,boolean isFromServer) 
    {
    	// The delete before the insert makes this a replace, keeping at most one row per user and
    	// session.
    	MySessionDelete(SESSION);
    	int value = 0;	
    	try
    	{
    		ContentValues objContent = new ContentValues();
    		objContent.put("User_ID", GetUserID());
    		objContent.put("isFromServer", (isFromServer)?"1":"0");
    		objContent.put("SESSION", SESSION);
    		objContent.put("isInMySession", "1");
    		// The timestamp uses the format that datetime() in GetMAXDate and GetSyncSessions can
    		// parse.
    		objContent.put("GMT_DATE", CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
    		
    		DBtracker.insert(tblTable, null, objContent);
    		objContent.clear();
    		value =1;
    	}
    	catch(Exception e)
    	{
    	}
    	// Returns 1 once the insert call has run and 0 if it threw.
    	return value;
    }
    
    /*
	 * this method is used for deleting my session when user deletes a sessions in my agenda 
	 * @inputs
	 * SESSION which is the session name which user wants to delete
	*/
	public void MySessionDelete(String SESSION) 
	{
		try
		{
			if (CommonFunctions.HasValue(GetUserID())) 
			{
				DBtracker.delete(tblTable, "User_ID=? and SESSION=?", new String[]{GetUserID(),SESSION});
			}
			else 
			{
				// With no user id, rows saved before login are matched, whether User_ID holds null
				// or an empty string.
				DBtracker.delete(tblTable, "(User_ID is null OR User_ID ='' ) and SESSION=?", new String[]{SESSION});
			}
		}
		catch(Exception e)
		{ }
	}
	
	/*
	 * this method will delete all user id entries in table excluding user personal session
	 * @purpose it will delete all mysession entries of this user id or with empty user id
	*/
	public void MySessionDeleteFromServer() 
	{
		try
		{
			// Keeps personal sessions, whose names end in the user id, and removes this user's
			// server entries and rows with an empty User_ID. In LIKE, "_" matches any one
			// character.
			DBtracker.delete(tblTable,"(User_ID like '" + GetUserID() +"' OR User_ID like '') AND SESSION not like '%_"+GetUserID()+"'", null);
		}
		catch(Exception e)
		{ 
			e.printStackTrace();
		}
	}
	
	/*
	 * this method will delete all personal session for this user
	 * @purpose this method will delete all personal sessions associated session id append with logined user id
	*/
	public void MySessionDeletePersonalSessions() 
	{
		try
		{
			String suffix = "_" + GetUserID();
			// This is the same literal suffix match as in MyPersonalSessionDB.DeleteAll, so both
			// tables lose the same personal sessions.
			DBtracker.delete(tblTable, "substr(SESSION, -length(?)) = ?", new String[]{suffix, suffix});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * this method is used for updating my session table user id values
	 * @inputs 
	 * this methods takes no parameters
	 * @purpose this method will set the user id for the entries which have no user id set for them and mark them as from server
	*/
	public void MakeMysessionFromServer()
	{
		try 
		{	
			// Rows saved without a user are claimed by the current user and flagged as server
			// entries, along with the user's own rows.
			ExecuteQuery("Update "+tblTable+" set User_ID = '"+GetUserID()+"', isFromServer = '1' where User_ID = '' OR User_ID is null OR User_ID ='" + GetUserID()+"'");		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void ExecuteQuery(String sQuery)
    {
		try 
		{
			DBtracker.execSQL(sQuery);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    public Cursor ExecuteRawQuery(String sQuery)
    {
    	Cursor c = null;
		try 
		{
		    c = DBtracker.rawQuery(sQuery, null);
		    c.moveToFirst();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			c = null;
		}
		return c;
    }

    // insert the default my session values 
	public void InsertDefaultValues(ContentValues objContent) 
	{
		// isFromServer is set 1 for all entries because these come from server
		objContent.put("isFromServer", "1");
	    // if user has selected mysession so id field for this will be 1 and if user delete then it will be 0
		objContent.put("isInMySession", "1");
		objContent.put("User_ID", GetUserID());
		
		// insert note for this session
		NotesDB ndb = new NotesDB(context);
		// objContent must carry IS_ENCRYPTED, because a missing value makes equalsIgnoreCase throw
		// on null. The note is stored with type "S" under the session name.
		ndb.NotesInsert(objContent.getAsString("SESSION"),"S",GetUserID(), objContent.getAsString("NOTES"),objContent.getAsString("GMT_DATE"),objContent.getAsString("IS_ENCRYPTED").equalsIgnoreCase("1"));
		ndb.close();
	}

	/*
	 * this method is used for fetching session information table
	 * @paramete
	 * String Session which is session name who the session information is fetch (where session like Session)
	*/
	public Cursor FetchSession(String Session) 
	{
		Cursor c = null;
		try 
		{	
			// only entries of this user or without user id are fetched
			String Query = " SESSION like ? and (User_ID like ? or User_ID = '')";
			// The session argument goes through LIKE, so it matches case-insensitively for ASCII
			// and honours any % or _ it contains. Rows with an empty User_ID are returned as well.
			c = DBtracker.query(tblTable, null, Query, new String[]{Session, GetUserID()}, null, null, null);
		    c.moveToFirst();
		} 
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return c;
	}
	
	// count query which will check the from server entries in my session for determing if user has select some session
	public String UpdateGetCountQuery() 
	{
		return "where isFromServer"+" like '1' and User_ID like '" + GetUserID()+"'";
	}
	
	// my session count for detemining if user has selected some session
	public int GetMySessionCount() 
	{
		int Count = 0;
		try 
		{
			
			String Condition = "where User_ID like '" + GetUserID() + "'";
			// Condition is always non-empty here, so the where clause is always appended.
			String Query = "select count(*) from "+tblTable+((CommonFunctions.HasValue(Condition))?" "+Condition:"");
		    Cursor c = ExecuteRawQuery(Query);
		    c.moveToFirst();
			
			if(c!=null)
			{
				Count = c.getInt(0);
			}
				
			cursorDeactivate(c);
		} 
		catch (Exception e) 
		{ }
	    
		return Count;
	}
	
	// the required fields for table creation this contains the fields whose default value is constant
	public void SetRequiredFields() 
	{
		ReqFilds = new String[]{"User_ID","SESSION","isFromServer","isInMySession","GMT_DATE"};
	}
	
	// get the last stored sessions date for fetching the records from this date to current date_time
	public String GetMAXDate()
	{
		// This fallback is used when the user has no rows or MAX returns null, so a fetch from
		// this date covers everything.
		String Value ="1900-01-01T00:00:00";
		Cursor c = null;
		try{
		// Personal sessions, whose names end in the user id, are left out, so only server entries
		// set the date.
		String Query = "select MAX(datetime(GMT_DATE)) from "+tblTable+" where (User_ID = '" + GetUserID() + "' AND SESSION not like '%_"+GetUserID()+"')";
		c = ExecuteRawQuery(Query);
		if(c!=null && c.getCount()>0)
		{
			c.moveToFirst();
			if(!c.isNull(0))
				Value = c.getString(0);
		}
		cursorDeactivate(c);
		}
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return Value;
	}
	
	// GET THE SYNC_SESSIONS STRING FOR FETCHING FROM SERVER
	public String GetSyncSessions()
	{
		String Sessions = "";
		try
		{
			String Query = null;
			// Notes are joined only when the event's notes table exists. Otherwise Notes is an
			// empty literal.
			if(Table_exists(NotesDB.GetTableName(GetEventCode())))
			{
				// For each session the later of the session date and the note date is sent. A null
				// or empty date on either side counts as the earliest possible, so the other side
				// wins.
				Query = "select SESSION,N.Notes,N.IS_ENCRYPTED,CASE WHEN datetime(CASE WHEN S.GMT_DATE is null OR S.GMT_DATE = '' THEN '1900-01-01' ELSE S.GMT_DATE END) > datetime(CASE WHEN N.GMT_DATE is null OR N.GMT_DATE = '' THEN '1900-01-01' ELSE N.GMT_DATE END) THEN S.GMT_DATE ELSE N.GMT_DATE END AS GMT_DATE" +
				" from "+tblTable+" S left join (select  * from "+NotesDB.GetTableName(GetEventCode())+" where Type = 'S') N on S.SESSION = N.ID" +
				" where (SESSION not like '%"+GetUserID()+"' and User_ID = '" + GetUserID() + "')";
			}
			else
			{
				Query = "select SESSION,'' as Notes,GMT_DATE from "+tblTable+" Where (SESSION not like '%"+GetUserID()+"' and User_ID = '" + GetUserID() + "')";
			}
			Cursor c = ExecuteRawQuery(Query);
			
			// No rows gives an empty string, not an empty <XML/> wrapper.
			if(c!=null && c.moveToFirst())
			{
				Sessions += "<XML>";
				do
				{
					Sessions += "<USER_SESSIONS>";
					Sessions += "<SESSION>"+CommonFunctions.encodeXmlAttribute(getString(c,"SESSION"))+"</SESSION>";
					Sessions += "<GMT_DATE>"+CommonFunctions.encodeXmlAttribute(getString(c,"GMT_DATE"))+"</GMT_DATE>";
					Sessions += "<NOTES>"+CommonFunctions.encodeXmlAttribute(getString(c,"Notes"))+"</NOTES>";
					Sessions += "<IS_ENCRYPTED>"+((getBoolean(c,"IS_ENCRYPTED"))?1:0)+"</IS_ENCRYPTED>";
					Sessions += "</USER_SESSIONS>";
				}while(c.moveToNext());
				Sessions += "</XML>";
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return Sessions;
	}
	
	
	/*
	 * the methods adds the column in the table if it does not exist
	 * @input
	 * String Name the column name
	 */
	public void addColumn(String Name)
	{
		// If the column already exists, the alter fails inside ExecuteQuery, which swallows the
		// error, and the update still runs.
		ExecuteQuery("alter table "+tblTable+" add column "+Name.trim()+" text");
		// Existing rows get '' instead of null in the new column.
		ExecuteQuery("UPDATE "+tblTable+" SET "+Name.trim()+" = IFNULL("+Name.trim()+",'')");
	}
	
	/*
	 * the methods updates the poll completed status for session
	 * @input
	 * int status the status value set for session
	 * String session session name who status will update
	 */
	public void updatePollStatus(int status,String session)
	{
		try 
		{
			// The status is written as quoted text.
			ExecuteQuery("Update "+tblTable+" set POLL_COMPLETED = '"+status+"' where SESSION = '"+session+"'");		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * the methods updates the Evaluation completed status for session
	 * @input
	 * int status the status value set for session
	 * String session session name who status will update
	 */
	public void updateEvoluationStatus(int status,String session)
	{
		try 
		{
			ExecuteQuery("Update "+tblTable+" set EVALUATION_COMPLETED = '"+status+"' where SESSION = '"+session+"'");		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
