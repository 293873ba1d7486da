package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * This Database file is used for Personal Session table which stores users created sessions and Users can delete these session. These session are only for user
 * this class as well as contain methods to manipulate Session Personal session information in Session Personal Session Table for various sqlite operation the 
 * methods in this class.
 * 
 */

public class MyPersonalSessionDB extends MainDB{
    public MyPersonalSessionDB(Context context) 
    {
    	super(context);
    }
    
    /*
	 * this method inializes the some global variables which are required for parsing new fields 
	 * for personal session table
    */
    public void inisializeMainDB()
    {
    	/* the XML tags which appears in the fetchsessions webservice
    	 * but not have corresponding fields in the table and user to delete this xml elements from response of webservice*/
    	ExceptionFields = Arrays.asList("ArrayOfDIS_APP_INSERT_GET_USER_SESSIONS_SPResult","TO_DELETE","ROOT", "ERROR_MESSAGE");
    	ObjEndTag = "ITEM";
    	//set the table name for this session personal session class
    	tblTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
    	
		// Setting the primary keys in the primary key ArrayList. Primary keys will be used in the Select Query whereclause
    	PrimaryKey.clear();
    	PrimaryKey.add("SESSION");
    	PrimaryKey.add("ID");
	}

	// personal session names are stored with the user id appended
	public void addLocalPrimaryKeyvalue()
	{
		// The SESSION key slot gets the "_"+user id suffix, so lookups match the names that
		// InsertDefaultValues stores. This must run before the base call, which uses
		// PrimaryKeyValues.
		PrimaryKeyValues[0] = PrimaryKeyValues[0]+"_"+GetUserID();
		super.addLocalPrimaryKeyvalue();
	}
	
	/* This static function get the table name by passing the event code
	 * this is static so that this method is less memory use and can be called in another classes which 
	 * need to use the table name in the any sql query
	*/
	public static String GetTableName(String MeetingCode)
	{
		// This must build the same name as inisializeMainDB, with hyphens and spaces dropped. For
		// example, event "AB-12 X" gives "Session_AB12X".
		return  "Session_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");		
	}
	
	
	
    /**
     * A failed statement closes this object's database and is not rethrown, so the caller gets no
     * signal.
     */
    public void ExecuteQuery(String sQuery)
    {
		try 
		{
			DBtracker.execSQL(sQuery);
		} 
		catch(Exception e) 
		{
			close();
		}
    }
    
    /**
     * Returns a cursor already on its first row, or null if the query threw.
     */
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
			close();
			c = null;
		}
		return c;
    }
    
    // insert the default personal session values 
	public void InsertDefaultValues(ContentValues objContent) 
	{
		// store the session name passed from passing the parameter and add user id to session name again
		String SESSION = objContent.getAsString("SESSION");
		objContent.remove("SESSION");
		// The session name is rewritten as name_userid, so DeleteAll's suffix match finds it
		// later. The suffixed name is also the one copied into the user's my sessions below.
		objContent.put("SESSION", SESSION+"_"+GetUserID());
		
		// marks this entry as a locally created personal session
		objContent.put("isLocalyCreated", "1");
		
		// also add this personal session to the user's my sessions
		MySessionDB mdb = new MySessionDB(context);
		// This runs after the rename, so the MySessions row carries the same suffixed name.
		// MySessionDeletePersonalSessions relies on that.
		mdb.MySessionInsert(objContent.getAsString("SESSION"), true);
		mdb.close();
	}

	public void DeleteAll() 
	{
		try
		{
			// For deleting the user personal session delete all appended by user id personal session entries
			String suffix = "_" + GetUserID();
			// The suffix match uses substr from the end rather than LIKE, so the underscore is
			// compared literally. With user id 42 the suffix is "_42": "Keynote_42" is deleted,
			// and "Keynote42" and "Keynote_420" are not.
			DBtracker.delete(tblTable, "substr(SESSION, -length(?)) = ?", new String[]{suffix, suffix});
			MySessionDB mdb = new MySessionDB(context);
			mdb.MySessionDeletePersonalSessions();
			mdb.close();
		}
		catch(Exception e)
		{
		}
	}

	// the count query for UpdateSQlite record which gets the count for number of records
	public String UpdateGetCountQuery() 
	{
		// if user id has value than condition in where clause contains user id value
		// otherwise count the entries that do not have a user id
		return (CommonFunctions.HasValue(GetUserID()))?
				"where ID like '" + GetUserID() +"'":
				"where ID is null";
	}
	
	// the required fields for table creation this contains the fields whose default value is constant
	public void SetRequiredFields() {
		// isLocalyCreated is the only column whose value InsertDefaultValues always sets to a
		// constant.
		ReqFilds = new String[]{"isLocalyCreated"};
	}
}
