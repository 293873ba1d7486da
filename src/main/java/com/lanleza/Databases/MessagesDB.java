/*
 * Keeps the current user's chat messages in one table per user, with STATUS 'P' for pending
 * received messages and 'R' for read or sent ones. MEETING splits rows into event messages (a real
 * event code) and connect messages (empty, null or a directory marker, matched by connectQuery).
 * The count methods feed badges, and the cursor methods feed conversation screens. InsertMessage
 * and InsertDefaultValues share one grouping rule: a new row reuses the contact's latest HEADER
 * when it falls within UserMessagesAdapter.Headetinterval of it, otherwise it starts a new header.
 * tblTable is assigned in inisializeMainDB.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Adapter.UserMessagesAdapter;
import com.lanleza.parser.NewEventInfoParser;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class MessagesDB extends MainDB {

	public MessagesDB(Context context) {
		super(context);
	}
	/**
	 * Counts pending rows sent to the current user or to nobody (RECEIVERID null), across every
	 * MEETING value; stays 0 when DBtracker is null or the query throws.
	 */
	public int GetNewMessageCount(){
		Cursor c = null;
		int Count =0;
		if(DBtracker !=null)
		{
			try
			{

				String Query = "select count(*) from "+tblTable+" where STATUS like 'P' and (RECEIVERID = '" + GetUserID()+"' OR RECEIVERID is null)";
				c = ExecuteRawQuery(Query);

				if(c!=null)
				{
					c.moveToFirst();
					Count = c.getInt(0);
				}
			}
			catch(Exception ex)
			{

			}
		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * With forEvent true only real event codes count; MEETING != '' also drops NULL rows, because
	 * an SQL comparison with NULL is never true. With false, connectQuery keeps only connect
	 * messages.
	 */
	public int GetNewMessageCount(boolean forEvent){
		Cursor c = null;
		int Count =0;
		if(DBtracker !=null)
		{
			try
			{
				String Query = "select Count(*) from "+tblTable+" where STATUS like 'P' and  (RECEIVERID = '" + GetUserID()+"' OR RECEIVERID is null)";

				if(forEvent)
				{
					Query+= " and (MEETING != '' AND MEETING != 'DIRECTORY' AND MEETING != 'DIRECTORY_OLD')";
				}
				else {
					Query+=connectQuery;
				}
				
				c = ExecuteRawQuery(Query);
				if(c!=null)
				{
					c.moveToFirst();
					Count = c.getInt(0);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * A non-empty Meeting counts that one event's pending messages; an empty one falls back to
	 * connect messages.
	 */
	public int GetNewMessageCount(String Meeting){
		Cursor c = null;
		int Count =0;
		if(DBtracker !=null)
		{
			try
			{
				String Query = "select Count(*) from "+tblTable+" where STATUS like 'P' and (RECEIVERID = '" + GetUserID()+"' OR RECEIVERID is null)";

				if(CommonFunctions.HasValue(Meeting))
				{
					Query+=" and MEETING = '"+Meeting+"'";
				}
				else
				{
					Query+=connectQuery;
				}
				c = ExecuteRawQuery(Query);
				if(c!=null)
				{
					c.moveToFirst();
					Count = c.getInt(0);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		cursorDeactivate(c);
		return Count;
	}	

	/**
	 * Counts pending messages from one sender within the current event, or within connect messages
	 * when no event code is set. There is no DBtracker check, so a failure of any kind ends in the
	 * catch and returns 0.
	 */
	public int GetUserMessageCount(String USERID)
	{
		Cursor c = null;
		int Count =0;
		try
		{
			String Query = "select count(*) from "+tblTable+" where STATUS like 'P' and RECEIVERID = '" + GetUserID()+"' and SENDERID='"+USERID+"'";
			if(CommonFunctions.HasValue(GetEventCode()))
				Query+=" and MEETING = '"+GetEventCode()+"'";
			else
				Query+=connectQuery;
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			Count = c.getInt(0);
		}
		catch(Exception ex)
		{

		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * Works in two steps: it builds a quoted comma list of listed events' codes such as 'A','B',
	 * then counts pending messages in those meetings. IS_PAST is matched both as text
	 * ('true'/'false' from the boolean concatenation) and as 1/0.
	 */
	public int getTabCount(boolean isPastTab)
	{
		Cursor c = null;
		int Count =0;
		try
		{
			String eventListQuery ="";
			
			String MEETING_CODE = "";
			eventListQuery ="SELECT MEETING_CODE FROM " + NewEventInfoParser.getTableName() + " WHERE (IS_PAST like '"+isPastTab+"' OR IS_PAST = "+(isPastTab ? 1 :0)+") AND DISPLAY_IN_LIST = 1";
			c = ExecuteRawQuery(eventListQuery);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				do
				{
					// Adds a comma only before the second and later codes, so the list never
					// starts with one.
					if(CommonFunctions.HasValue(MEETING_CODE))
					{
						MEETING_CODE+=",";
					}
					MEETING_CODE += "'"+getString(c, "MEETING_CODE")+"'";
					
				}while(c.moveToNext());
			}

			c = null;

			String Query = "select Count(*) from "+tblTable+" where STATUS like 'P' and (RECEIVERID = '" + GetUserID()+"' OR RECEIVERID is null)";
			Query+=" and MEETING IN ("+ MEETING_CODE+")";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			Count = c.getInt(0);
		}
		catch(Exception ex)
		{

		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * The 'p' here still matches stored 'P' because SQLite LIKE ignores ASCII case. The open
	 * cursor is handed to the caller, already on its newest row.
	 */
	public Cursor getUnreadMessages()
	{
		Cursor c = null;
		try
		{
			String Query = "Select DISTINCT FULL_NAME,MESSAGE,tm.SENT_DATE from "+tblTable+" tm where tm.STATUS like 'p' and (RECEIVERID = '" + GetUserID()+"' OR RECEIVERID is null) order by datetime(tm.SENT_DATE) DESC";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Returns both directions of one conversation, oldest first; the caller must close the cursor.
	 */
	public Cursor getMessageList(String ID)
	{
		Cursor c = null;
		try
		{		
			c = DBtracker.query(tblTable, null, GetMessageQuery(ID), null, null, null,"datetime(SENT_DATE)");
			c.moveToFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
		
	}

	/**
	 * This WHERE body omits the keyword and is shared with MarkAsRead, so marking read covers
	 * exactly the rows getMessageList shows.
	 */
	private String GetMessageQuery(String ID) 
	{
		String Query = "((RECEIVERID = '" + GetUserID()+"' and SENDERID = '"+ID+"') OR (SENDERID = '" + GetUserID()+"' and RECEIVERID = '"+ID+"'))";
		return Query;
	}

	/**
	 * Also sets 'R' on the user's own sent messages in that conversation; they already carry 'R'.
	 */
	public void MarkAsRead(String ID)
	{
		try
		{
			ContentValues objContent = new ContentValues();
			objContent.put("STATUS", "R");
			DBtracker.update(tblTable, objContent, GetMessageQuery(ID), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes any row with the same MESSAGE_ID before inserting, so a redelivered message replaces
	 * the old row. USERID always holds the other party, and isSent picks sender and receiver order
	 * and whether STATUS is 'R' or 'P'.
	 */
	public void InsertMessage(String ID,String USERID, String Message, boolean isSent, String SENT_DATE, String Name, String MEETING)
	{
		try
		{
			DeleteFromId(new String[] { ID });
			ContentValues objContent = new ContentValues();
			objContent.put("STATUS", isSent ? "R" : "P");
			objContent.put("USERID", USERID);
			objContent.put("MESSAGE_ID", ID);
			objContent.put("CONNECT_NAME", Name);
			objContent.put("FULL_NAME", Name);
			objContent.put("MEETING", MEETING);

			if(isSent)
			{
				objContent.put("RECEIVERID",USERID);
				objContent.put("SENDERID", GetUserID());
			}
			else
			{
				objContent.put("RECEIVERID",GetUserID());
				objContent.put("SENDERID",USERID);
			}

			objContent.put("MESSAGE", Message);
			objContent.put("SENT_DATE", SENT_DATE);
			

			// Headers are stored with a space instead of 'T', so the two dates are parsed with
			// different patterns. With a last header at 10:00:00 and a send time of 10:03:00 the
			// gap is 180000 ms; if that is below Headetinterval, the row reuses 10:00:00.
			String lastHeader = GetMAXDate(USERID);
			String CurrentHeader =objContent.getAsString("SENT_DATE");
			if(CommonFunctions.HasValue(lastHeader) && (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", CurrentHeader).getTime() - CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", lastHeader).getTime()) < UserMessagesAdapter.Headetinterval)
			{
				objContent.put("HEADER", lastHeader);
			}
			else
			{
				objContent.put("HEADER", CurrentHeader.replace("T", " "));
			}
			
			DBtracker.insert(tblTable, null, objContent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * ObjEndTag is set to "ITEM" only when it is still empty; the table name is per user, and
	 * MESSAGE_ID is the only key.
	 */
	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_GET_MSGS_SPResult","ArrayOfDIS_APP_CONNECT_SEND_MSGS_SPResult","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
		{
			ObjEndTag = "ITEM";
		}
		
		tblTable = "tblMessages_" + GetUserID();
		PrimaryKey.clear();
		PrimaryKey.add("MESSAGE_ID");
	}

	@Override
	public void SetRequiredFields() 
	{
		ReqFilds = new String[] 
				{ "MESSAGE_ID",
				"SENDERID",
				"RECEIVERID",
				"SENT_DATE",
				"MESSAGE",
				"USERID",
				"STATUS",
				"HEADER",
				"CONNECT_NAME",
				"FULL_NAME",
				"PICTURE",
				"MEETING"};
	}

	/**
	 * Casting makes MAX numeric: as text, '9' would outrank '10'.
	 */
	public int GetLastID()
	{
		int Value = 0;
		Cursor c = null;
		try
		{
			String Query = "select MAX(CAST(MESSAGE_ID as integer)) from "+tblTable+" where (SENDERID ='"+GetUserID()+"' OR RECEIVERID = '"+GetUserID() + "')";
			c = ExecuteRawQuery(Query);

			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				Value = c.getInt(0);
			}
			cursorDeactivate(c);
		}
		catch (Exception ex)
		{
			cursorDeactivate(c);
		}
		return Value;
	}

	/**
	 * An aggregate over no rows still returns one NULL row, so this yields null rather than ""
	 * when the contact has no messages.
	 */
	public String GetMinDate(String USERID)
	{
		String Value = "";
		Cursor c = null;
		try
		{
			String Query = "select MIN(datetime(SENT_DATE)) from "+tblTable+" where (SENDERID ='"+USERID+"' AND RECEIVERID = '"+GetUserID()+"') OR (RECEIVERID ='"+USERID+"' AND SENDERID = '"+GetUserID()+"')";
			c = ExecuteRawQuery(Query);

			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch (Exception ex)
		{
			cursorDeactivate(c);
		}
		return Value;
	}

	/**
	 * Reads HEADER, not SENT_DATE. datetime() returns it in "yyyy-MM-dd HH:mm:ss" form, which
	 * matches the pattern callers parse it with.
	 */
	public String GetMAXDate(String USERID)
	{
		String Value = "";
		Cursor c = null;
		try
		{
			String Query = "select MAX(datetime(HEADER)) from "+tblTable+" where (SENDERID ='"+USERID+"' AND RECEIVERID = '"+GetUserID()+"') OR (RECEIVERID ='"+USERID+"' AND SENDERID = '"+GetUserID()+"')";
			c = ExecuteRawQuery(Query);

			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch (Exception ex)
		{
			cursorDeactivate(c);
		}
		return Value;
	}

	/**
	 * Removes the user's rows that have no MESSAGE_ID, whether it is NULL or empty.
	 */
	public void DeleteLocalSendItems()
	{
		try
		{
			String Query = "delete from "+tblTable+" where (MESSAGE_ID is null OR MESSAGE_ID = '') AND (SENDERID ='"+GetUserID()+"' OR RECEIVERID = '"+GetUserID() + "')";
			ExecuteQuery(Query);
		}
		catch (Exception ex)
		{
			
		}
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	/**
	 * Prepares a parsed server row before insertion. USERID becomes the other party, and SENT_DATE
	 * is cut to its first 19 characters, e.g. "yyyy-MM-ddTHH:mm:ss" with any fraction or zone
	 * dropped. A shorter or empty value becomes "", and HEADER follows the same rule as
	 * InsertMessage.
	 */
	@Override
	public void InsertDefaultValues(ContentValues obj)
	{
		String USERID = "";
		if(obj.getAsString("SENDERID").equalsIgnoreCase(GetUserID()))
		{
			USERID = obj.getAsString("RECEIVERID");
		}
		else
		{
			USERID = obj.getAsString("SENDERID");
		}
		obj.put("USERID", USERID);
		
		String lastHeader = GetMAXDate(USERID);
		String sentDate = obj.getAsString("SENT_DATE");
		String CurrentHeader ="";
		if(CommonFunctions.HasValue(sentDate) && sentDate.length() >=19)
			CurrentHeader = sentDate.substring(0,19);
		obj.put("SENT_DATE", CurrentHeader);
		
		if(CommonFunctions.HasValue(lastHeader) && (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", CurrentHeader).getTime() - CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", lastHeader).getTime()) < UserMessagesAdapter.Headetinterval)
		{
			obj.put("HEADER", lastHeader);
		}
		else
		{
			obj.put("HEADER", CurrentHeader.replace("T", " "));
		}		
	}

	
	
	/**
	 * Lists the latest message per contact, joined with the current event's attendee table or with
	 * the user's contacts. The latest row is the one with the highest numeric MESSAGE_ID, and
	 * names are filtered by a lowercase substring. Doubling single quotes keeps an apostrophe in
	 * the search from ending the literal. The empty '_id' column exists because Android
	 * CursorAdapter requires one.
	 */
	public Cursor getConnectMessageList(String search,boolean fromEvent) {
		String s = CommonFunctions.convertStringToLowerCase(search);
		if(s != null)
			s = s.replace("'", "''");
		String tblName ="";
		if(fromEvent)
			tblName = "EventAttendees_" + GetEventCode().replaceAll("-","").replaceAll(" ","")+"_" + GetUserID();
		else
			tblName = "MyContacts_"+ GetUserID();
			
		Cursor c = null;
		try
		{
			String Query ="Select DISTINCT '' as '_id',mc.FULL_NAME as sortcolumn,"
					+ "mc.FULL_NAME,mc.PICTURE,mc.ID,ms.SENT_DATE,ms.MESSAGE,ms.USERID,ms.STATUS,ms.IS_ENCRYPTED from "+tblName+" mc, "+tblTable +" ms ";
					Query+= "where mc.ID = ms.USERID "
					+ "AND (ms.SENDERID ='"+GetUserID()+"' OR ms.RECEIVERID = '"+GetUserID() + "') "
					+ "AND ms.MESSAGE_ID in (select max(cast(MESSAGE_ID as number)) from " +tblTable+ " where USERID = mc.ID) "
					+ "AND LOWER(mc.FULL_NAME) like '%"+s+"%' "
					+ "order by datetime(SENT_DATE) DESC";
			c = ExecuteRawQuery(Query);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
	}	
	// Restricts to messages not tied to a specific event (directory/connect messages)
	public final static String connectQuery = " and (MEETING = '' OR MEETING IS NULL OR MEETING LIKE 'DIRECTORY' OR MEETING LIKE 'DIRECTORY_OLD')";
}
