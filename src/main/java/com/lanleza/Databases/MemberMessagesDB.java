/*
 * Keeps member alerts, appointment requests and announcements in the MemberMessages table and
 * answers the app's queries over them. The overridden MainDB hooks set the table name, a composite
 * key of ALERT_NUM and ALERT_TYPE, and the required fields, and they normalise incoming rows
 * before they are stored. Many queries are scoped to the current user through GetUserID(), often
 * through the shared Alert_Query clause, which needs the user id bound twice. Methods that return
 * a Cursor leave it on the first row for the caller to close; the counting and id-list methods
 * close their own cursors.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.MemberMessage;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class MemberMessagesDB extends MainDB
{
	public MemberMessagesDB(Context context)
	{
		super(context);				
	}
	
	@Override
	public void inisializeMainDB()
	{		
		//Initialize Excption fields
		ExceptionFields = Arrays.asList(new String[]{"ArrayOfDIS_APP_GET_MEMBER_ALERTSResult", "ROOT", "ERROR_MESSAGE"});
		
		// ITEM is only a fallback, so an end tag already set before initialisation is kept.
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
			
		tblTable = "MemberMessages";
		
		// Clearing first stops repeated initialisation from adding the key columns twice.
		PrimaryKey.clear();
		PrimaryKey.add("ALERT_NUM");	
		PrimaryKey.add("ALERT_TYPE");	
	}
	
	@Override
	public void SetRequiredFields()
	{
		ReqFilds = new String[]{"MEMBER_ID","ALERT_NUM","SENT_DATE","ALERT_TITLE","ALERT_DESC","ISREAD","LAST_UPDATED","ALERT_TYPE","REQUEST_STATUS","TO_DELETE","MEETING"};
	}
	
	@Override
	public void InsertDefaultValues(ContentValues objContent) 
	{
		objContent.put("LAST_UPDATED",objContent.getAsString("LAST_UPDATED"));
		
		String time = objContent.getAsString("SENT_DATE");
		
		// The pattern yyyy-MM-ddTHH:mm:ss is exactly 19 characters, so this cuts off fractional
		// seconds or zone suffixes that datetime(SENT_DATE) ordering might not parse.
		if(CommonFunctions.HasValue(time) && time.length() >= 19)
			objContent.put("SENT_DATE",time.substring(0, 19));
		
		// Announcements are stored unread and with an empty MEMBER_ID, so they are not tied to any
		// member; a missing ALERT_TYPE throws here.
		if(objContent.getAsString("ALERT_TYPE").equalsIgnoreCase("ANNOUNCE"))
		{
			objContent.put("ISREAD", "false");
			objContent.put("MEMBER_ID", "");
		}		
	}
	
	@Override
	public String UpdateGetCountQuery() 
	{
		return null;
	}
	
	//Alerts for this user or for everyone, pending appointments of this user, and announcements
	String Alert_Query = "((MEMBER_ID=? OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR (MEMBER_ID=? AND ALERT_TYPE like 'APPOINTMENTS' and REQUEST_STATUS like 'P') OR ALERT_TYPE like 'ANNOUNCE'";
	
	/**
	 * Every row gets the constant _id '0'. The method returns null if the query throws, and the
	 * current user's id is written into the SQL text, not bound.
	 */
	public Cursor MemberMessagesSearch(boolean deteleMode)
	{
		Cursor c=null;
		try 
		{
			// Appointment messages are left out in delete mode
			String query = "select '0' as '_id', * from " + tblTable + " where ((MEMBER_ID='" + GetUserID() + "' OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR ALERT_TYPE like 'ANNOUNCE'";

			// Outside delete mode the appended OR also takes appointments with status '1', which
			// Alert_Query does not match.
			if (!deteleMode)
				query += " OR (MEMBER_ID='" + GetUserID() + "' AND ALERT_TYPE like 'APPOINTMENTS' and (REQUEST_STATUS like 'P' OR REQUEST_STATUS like '1'))";
			
			query += " ORDER BY datetime(SENT_DATE) DESC";
			
			c=ExecuteRawQuery(query);
	    
			c.moveToFirst();
		}
		catch (Exception e) {e.printStackTrace();}
		
		return c;		
	}
	
	/**
	 * The bind order must follow the placeholders: Alert_Query's two user-id slots come first,
	 * then the alert number.
	 */
	public boolean isMemberAlert(String AlertID)
	{
		boolean isMemberAlert = false;
		try
		{
			Cursor c = super.DBtracker.query(
					tblTable, new String[] { " '0' as '_id'", "*" }, "("+Alert_Query + ") AND ALERT_NUM=?",
					new String[] { GetUserID(),GetUserID(),String.valueOf(AlertID) }, null, null, "datetime(SENT_DATE) DESC");
			
			if(c != null && c.getCount() > 0)
				isMemberAlert = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isMemberAlert;
	}
	
	/**
	 * Unread is accepted both as the text 'false' and as the integer 0, because either form may be
	 * stored.
	 */
	public Cursor MemberGetUnreadMessage()
	{
		Cursor c = null;
		try 
		{			
			c = super.DBtracker.query(
					tblTable, null, "(" + Alert_Query + ") and (ISREAD like 'false' OR ISREAD = 0)",
					new String[] {GetUserID(),GetUserID()}, null, null,"datetime(SENT_DATE) DESC");
	        
			c.moveToFirst();
		} 
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return c;
	}
	
	/**
	 * Uses the same filter as MemberGetUnreadMessage but counts in SQL. It returns 0 when nothing
	 * matches or the query fails.
	 */
	public int MemberUnreadMemberMessageCount()
	{
		int NoOfMesgs = 0;
		Cursor c = null;
		try 
		{
			c = super.DBtracker.query(tblTable, new String[] { "count(*)" }, "("+ Alert_Query + ") AND (ISREAD like 'false' OR ISREAD = 0)",
					new String[] {GetUserID(),GetUserID() }, null, null, null);
			
			if(c.moveToFirst())
				NoOfMesgs = c.getInt(0);
			
			cursorDeactivate(c);
		}
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}		
		return NoOfMesgs;
	}
	
	/**
	 * With no user id it looks at rows whose MEMBER_ID is NULL. The newest LAST_UPDATED wins, and
	 * the result is "" when no row matches or an error occurs.
	 */
	public String GetLastUpdateDate()
	{
		String LastUpdateDate = "";
		Cursor c = null;
		try 
		{
			if (CommonFunctions.HasValue(GetUserID()))
				c = super.DBtracker.query(tblTable, null, "MEMBER_ID like ?",new String[] { GetUserID() }, null, null, "datetime(LAST_UPDATED) DESC");
			else
				c = super.DBtracker.query(tblTable, null, "MEMBER_ID IS Null",null, null, null, "datetime(LAST_UPDATED) DESC");

			if (c.moveToFirst())
			{
				LastUpdateDate = getString(c, "LAST_UPDATED");
			}
			cursorDeactivate(c);
		} 
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return LastUpdateDate;
	}
	
	public int GetLastAlertNumb()
	{
		int LastRead=0;
		Cursor c = null;
		try
		{
			// The CAST makes the maximum numeric, so alert number 10 beats 9, which a text
			// comparison would not.
			c = super.DBtracker.query(tblTable, new String[] { "MAX(CAST(ALERT_NUM as integer))" }, "ALERT_TYPE like 'ANNOUNCE'", null, null, null, null);
			
			if(c.moveToFirst())
				LastRead = c.getInt(0);				  

			cursorDeactivate(c);
		} 
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return LastRead;
	}
	
	public Cursor MemberMessagesFetch(String ALERT_NUM,String ALERT_TYPE)
	{
		Cursor c=null;
		try 
		{					
			// ALERT_NUM doubles as _id so the row can feed an adapter that needs that column.
			c = super.DBtracker.query(tblTable, new String[] {"ALERT_NUM as '_id'", "*" },"ALERT_NUM like ? and ALERT_TYPE =?",
					new String[] { String.valueOf(ALERT_NUM), String.valueOf(ALERT_TYPE) }, null, null, null);
			c.moveToFirst();
		}
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		
		return c;
	}
	
	// Updates the stored alert, or inserts it as unread when no row was updated
	public int MemberMessagesInsert(MemberMessage m)
	{
		int value = 0;
		try 
		{
			ContentValues objContent = new ContentValues();
		
			objContent.put("MEMBER_ID", m.MEMBER_ID);				
			objContent.put("ALERT_NUM", m.MESSAGE_ID);
			objContent.put("ALERT_TITLE", m.MESSAGE_TITLE);
			objContent.put("ALERT_DESC", ""+m.MESSAGE_TEXT);
			objContent.put("SENT_DATE", CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss",m.SENT_DATE));
			objContent.put("ALERT_TYPE", m.ALERT_TYPE);
			// Every update also resets REQUEST_STATUS to P, so a re-synced appointment goes back
			// to pending.
			objContent.put("REQUEST_STATUS","P");
			
			if(m.MEETING != null)
				objContent.put("MEETING", m.MEETING);
			
			int Update = 0;
			
			// Announcements are matched by type and number for any member and get no ISREAD value,
			// so an existing row keeps its read state. Other types are matched by member and
			// number and take the message's isRead flag.
			if(m.ALERT_TYPE.equalsIgnoreCase("ANNOUNCE"))
			{
				Update = super.DBtracker.update(tblTable, objContent, "ALERT_TYPE=? and ALERT_NUM=?",
						new String[] {"ANNOUNCE",m.MESSAGE_ID});
			}
			else
			{
				objContent.put("ISREAD", m.isRead ? "true" : "false");		
				
				Update = super.DBtracker.update(tblTable, objContent, "MEMBER_ID=? and ALERT_NUM=?",new String[] { m.MEMBER_ID,m.MESSAGE_ID });
			}
				
			// A row is inserted only when the update touched nothing, and a new row is always
			// stored unread whatever isRead said. The method returns 1 on success and 0 if
			// anything threw.
			if(Update == 0)
			{
				objContent.put("ISREAD", "false");				
				super.DBtracker.insert(tblTable, null, objContent);	
			}
			
			objContent.clear();		
			
			value=1;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return value;
	}
	
	public void UpdateFlag(String ALERT_NUM)
	{
		try 
		{
			ContentValues objContent = new ContentValues();
			objContent.put("ISREAD","true");
			// This marks every row with this number as read, across all types and members. Because
			// it uses LIKE, any % or _ in the value act as wildcards.
			super.DBtracker.update(tblTable, objContent, "ALERT_NUM like ?", new String[] { String.valueOf(ALERT_NUM) });
			objContent.clear();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	public void UpdateStatus(String MEMBER_ID,String SESSION_ID,String Status)
	{
		try 
		{
			ContentValues objContent = new ContentValues();
			objContent.put("ISREAD","true");
			objContent.put("REQUEST_STATUS",Status);
			// The session id is matched against the ALERT_DESC text, and only appointment rows for
			// the given member change.
			super.DBtracker.update(tblTable, objContent, "(MEMBER_ID = ?) and ALERT_DESC like ? AND ALERT_TYPE like 'APPOINTMENTS'",
					new String[] { String.valueOf(MEMBER_ID), String.valueOf(SESSION_ID) });
			objContent.clear();
		}
		catch (Exception e) {}	
	}
	
	public void MemberMessagesDelete(String ALERT_NUM)
	{
		try 
		{					
			// For example, "12, 15" becomes ["12","15"] with placeholders "?,?", which gives
			// ALERT_NUM in(?,?). Matching rows of every type and member are deleted.
			String[] ids = ALERT_NUM.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++)
			{
				ids[i] = ids[i].trim();
				if (i > 0)
					placeholders.append(",");
				placeholders.append("?");
			}
			super.DBtracker.delete(tblTable,"ALERT_NUM in("+placeholders+")", ids);	
		}
		catch (Exception e) {}				
	}
	
	public void MemberMessagesDeleteFromId(String MEMBER_ID)
	{
		try
		{
			// Removes the same alert and announcement set that MemberMessagesSearch lists in
			// delete mode, taken from the current user.
			String query = "delete from " + tblTable + " where ((MEMBER_ID='" + GetUserID() + "' OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR ALERT_TYPE like 'ANNOUNCE'";
		
			ExecuteRawQuery(query);
		}
		catch (Exception e) {}
	}
	/**
	 * Keeps, in input order, only the ids that are ALERT rows owned by the current user; global
	 * alerts with an empty MEMBER_ID are dropped. For example, "3,7" where only 7 qualifies gives
	 * "7", and the result is "" if none qualify.
	 */
	public String GetOnlyAlertIds(String id)
	{
		String ids="";
		String[] array;
		
		if(id.contains(","))
			array=id.split(",");
		else
			array=new String[]{id};
		
		for (int i = 0; i < array.length; i++) 
		{
			Cursor c = null;
			try 
			{
				c = super.DBtracker.query(tblTable, null, "MEMBER_ID=? AND ALERT_NUM=? AND ALERT_TYPE like 'ALERT'",
						new String[] { String.valueOf(GetUserID()), array[i] }, null, null, null);
				
				if(c!= null)
					if(c.moveToFirst())
					{
						if(CommonFunctions.HasValue(ids))
							ids+=",";
						ids+=c.getString(c.getColumnIndex("ALERT_NUM"));
					}
				cursorDeactivate(c);
			}
			catch (Exception e) 
			{
				cursorDeactivate(c);
			}
		}
		return ids;
	}
	public String getAllAlertIds()
	{
		String ids="";
		Cursor c = null;
		try 
		{
			// Unlike GetOnlyAlertIds, this includes global alerts whose MEMBER_ID is ''. It
			// returns the ids as one comma-separated string.
			c = super.DBtracker.query(tblTable, null, "(MEMBER_ID=? OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT'",
					new String[] { String.valueOf(GetUserID()) }, null, null, null);
			
			if(c!= null)
				if(c.moveToFirst())
				{
					do
					{
						if(CommonFunctions.HasValue(ids))
							ids+=",";
						ids+=c.getString(c.getColumnIndex("ALERT_NUM"));
					}while(c.moveToNext());
				}
					
			cursorDeactivate(c);
		}
		catch (Exception e) 
		{
			cursorDeactivate(c);
		}
		return ids;
	}
}
