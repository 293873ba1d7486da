package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanleza.AppSharedPref;
import com.lanleza.utility.CustomSQLiteDatabase;

/*
 * this Notes.java contains methods for selecting, deleting, insert notes information
 * 
 */

public class NotesDB {
	public static final String DATABASE_NAME = "MEMBER_CONNECT";
	public CustomSQLiteDatabase DBtracker;

	public String tblTable = "";	// name of the table which will make
	private String tblTable_CREATE = ""; //in this create sql query of this table will store 

    public NotesDB(Context context) 
    {
		DBtracker = new CustomSQLiteDatabase(context);
		
		String event = AppSharedPref.getString("EventCode", "");
		// The table is per event, named from the stored event code with hyphens and spaces
		// removed, to match GetTableName.
		tblTable = "Notes_" + event.replaceAll("-", "").replaceAll(" ", "");
		tblTable_CREATE ="create table if not exists " + tblTable	+ "(Type text,ID text,Notes text,UserID text) ";
		create();
		// add the GMT_DATE column to older databases which do not have it
		if(!field_exists("GMT_DATE"))
		{
			ExecuteQuery("alter table "+tblTable+" add column GMT_DATE text");
		}
		// add the encryption flag column to older notes databases
		if(!field_exists("IS_ENCRYPTED"))
		{
			// SQLite needs a default when adding a NOT NULL column, and existing notes get 0,
			// meaning not encrypted.
			ExecuteQuery("alter table "+tblTable+" add column IS_ENCRYPTED text NOT NULL default 0");
		}
		
		// field for storing decrypted notes if encrypted notes
		if(!field_exists("MyNotes"))
		{
			ExecuteQuery("alter table "+tblTable+" add column MyNotes text default ''");
		}
    }
    
    /*
	 * this method execute if the field exists 
	 * if field exists then return true else false
	*/
    public boolean field_exists(String columnToCheck)
    {
        String[] columns;
    	Cursor mCursor = null;
        // The "1=2" filter returns no rows but still exposes the table's column names.
        mCursor = DBtracker.query(tblTable, null,"1=2",null, null, null, null);

        if (mCursor != null) 
        {
        	columns = mCursor.getColumnNames();
        	for (String string : columns) 
        	{
				// The column name comparison ignores case, as SQLite's column names do.
				if(string.equalsIgnoreCase(columnToCheck))
				{
					return true;
				}
			}
        }
        mCursor.close();
        return false;
    }
    
    
    /* This static function get the table name by passing the event code
	 * this is static so that this method is less memory use
	 * and can be called in another classes which need to use the table name in the any sql query
	*/
	public static String GetTableName(String MeetingCode)
	{
		// This must build the same name as the constructor. For example, event "AB-12 X" gives
		// "Notes_AB12X".
		return  "Notes_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");		
	}


	/*
	 * this method is used for inserting notes
	 * @params
	 * SessionName is stored in ID field, Type is the type of the Notes, Notes is actual Notes which user enter.
	*/
    public int NotesInsert(String ID,String Type,String UserID,String Notes,String GMT_DATE,boolean isEncrypted) 
      {
    	// The delete also removes matching notes with a null or empty UserID, so a note saved
    	// before login is replaced, not kept alongside.
    	Delete(ID,Type,UserID);
    	int value = 0;	
    	try
    	{
    		ContentValues objContent = new ContentValues();
    		objContent.put("Notes", Notes);
    		objContent.put("Type", Type);
    		objContent.put("ID", ID);
    		objContent.put("UserID", UserID);
    		objContent.put("GMT_DATE", GMT_DATE);
    		objContent.put("IS_ENCRYPTED", (isEncrypted)?"1":"0");
    		
    		DBtracker.insert(tblTable, null, objContent);
    		objContent.clear();
    		value =1;
    	}
    	catch(Exception e)
    	{ 
    	}
    	return value;
    }
    
    /*
	 * this method delete the notes against the passing parameters
	*/
    public void Delete(String ID,String Type,String UserID) 
    {
    	try
    	{
    		// A null UserID is bound as "" because Android rejects null selection arguments. The
    		// null or empty branches of the clause then match it.
    		DBtracker.delete(tblTable, "ID=? and Type=? and (UserID=?  or UserID='' or UserID is null)", new String[]{ID, Type, UserID == null ?"" : UserID});
    	}
    	catch(Exception e)
    	{ 
    	}
    }
    
    /*
	 * this method is used for determing a note is encrupted or not
	*/
    public boolean isEncrypted(String ID,String Type,String UserID) 
    {
    	boolean isEncrypted = false;
    	try
    	{
    		Cursor c = getNotesCursor(ID,Type, UserID);
    		if(c!=null && c.getCount()>0)
    		{
    			c.moveToFirst();
    			// Index 1 is IS_ENCRYPTED, following the column order requested in getNotesCursor.
    			isEncrypted = c.getString(1).equals("1");
    		}
    		cursorDeactivate(c);
    	}
    	catch(Exception e)
    	{ 
    	}
    	return isEncrypted;
    }
    
    
    /*
	 * this method is used for fetching select notes note where Type = '?' and ID = '?' table whereclause
	*/
    public String GetNotes(String ID,String Type,String UserID) 
    {
    	String Notes = "";
    	try
    	{
    		Cursor c = getNotesCursor(ID, Type, UserID);
    		if(c!=null && c.getCount()>0)
    		{
    			c.moveToFirst();
    			// Index 0 is the Notes column.
    			Notes = c.getString(0);
    		}
    		cursorDeactivate(c);
    	}
    	catch(Exception e)
    	{ 
    	}
    	return Notes;
    }
    
    /*
	 * this method is fetching the notes and encryption flag where Type = '?' and ID = '?' whereclause 
	*/
    private Cursor getNotesCursor(String ID,String Type,String UserID) 
    {
    	Cursor c = null;
    	try 
    	{	
    		// the Type field contains a single character for the notes type, e.g. S -> Session Notes, E -> Exhibitor Notes
    		// the following query select the notes against this type and id
    		c = DBtracker.query(tblTable,new String[]{"Notes","IS_ENCRYPTED"}, "ID=? and Type=? and (UserID=? or UserID='' or UserID is null)", new String[]{ID,Type,UserID==null?"":UserID }, null, null, null);
		} 
    	catch (Exception e) 
    	{
		}
	    // Returns null if the query threw. Callers check for null before use.
	    return c;
    }

    
    
    /*
	 * this method is fetching all the record notes of Type = '?' whereclause 
	*/
    public Cursor GetNotes(String Type,String UserID) 
    {
    	Cursor c = null;
    	try 
    	{	
    		// the Type field contains a single character for the notes type, e.g. S -> Session Notes, E -> Exhibitor Notes
    		// the following query select the notes against this type
    		c = DBtracker.query(tblTable,new String[]{"Notes"}, "Type=? and (UserID=?  or UserID=''or UserID is null)", new String[]{Type,UserID==null?"":UserID }, null, null, null);
		} 
    	catch (Exception e) 
    	{
		}
	    return c;
    }

    /*
     * this method empties all decrypted notes
     */
    public void emptyDecryptedNotes() 
    {
    	try
    	{
    		ContentValues objContent = new ContentValues();
    		objContent.put("MyNotes", "");
    		// A null where clause clears MyNotes on every row of this event's notes table.
    		DBtracker.update(tblTable, objContent, null, null);
    	}
    	catch(Exception e)
    	{ 
    	}
    }
	/*
	 * this method is used for deleting all notes
	*/
    public void DeleteAll() 
    {
		try
		{
			DBtracker.delete(tblTable, null, null);
		}
		catch(Exception e)
		{ 
		}
	}
    
    /*
	 * this method is used for deleting all exhibitors notes
	*/
    public void DeleteAllExhibitors() 
    {
		try
		{
			// "E" is the exhibitor notes type.
			DBtracker.delete(tblTable, "Type=?",new String[]{"E"});
		}
		catch(Exception e)
		{ 
		}
	}

    public void create() 
    {
		ExecuteQuery(tblTable_CREATE);
	}

	public void upgrade()
	{
		create();
	}
	
    public void ExecuteQuery(String sQuery)
    {
		try 
		{
			DBtracker.execSQL(sQuery);
		} 
		catch(Exception e) 
		{ 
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
			c = null;
		}
		return c;
    }
    
    public void close() 
    {
    }
    
    public void cursorDeactivate(Cursor c)
    {  
    	if(c!=null)
    	{
    		c.deactivate();
    		c.close();
    	}
    }
    
	public static int GetRecordsCount(String Table, Context context)
	{
		int Count = 0;
		try 
		{
			String Query = "select count(*) from " + Table;
			SQLiteDatabase DBtracker = null;
    		// The local is always null at this point, so the database is always opened by name
    		// here.
    		if(DBtracker == null || !DBtracker.isOpen())
    		{
    			DBtracker = context.openOrCreateDatabase(  DATABASE_NAME, Context.MODE_PRIVATE, null);
    		}
			Cursor c = DBtracker.rawQuery(Query, null);
		    c.moveToFirst();
			
			if(c!=null)
			{
				Count = c.getInt(0);
				c.close();
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
		}
	    
		// Returns 0 if the table does not exist or the query throws.
		return Count;
	}
}
