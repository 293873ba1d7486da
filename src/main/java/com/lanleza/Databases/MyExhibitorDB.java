/*
 * Tracks each exhibitor's status for the current event as 0 (not selected), 1 (selected) or 2
 * (visited), keyed by EXB_ID and USER_ID. GetQuery treats rows with a blank USER_ID as the current
 * user's. ExhibitorUpdate writes a local row and then copies its status into ExhibitorDB's table.
 * GetXml serializes the rows together with NotesDB notes, and InsertDefaultValues turns incoming
 * SELECTED/VISITED flags into Status and stores each row's notes through NotesDB.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class MyExhibitorDB extends MainDB {

	public MyExhibitorDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ROOT","ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "MyExhibitor_" + GetEventCode().replaceAll("-","").replaceAll(" ","");
		PrimaryKey.clear();
		PrimaryKey.add("EXB_ID");
		PrimaryKey.add("USER_ID");
	}

	@Override
	public String UpdateGetCountQuery() 
	{
		return  " Where "+GetQuery();
	}

	/**
	 * When the notes table exists, it left joins notes of Type 'E' and reports the later of the
	 * two GMT_DATE values, with blanks read as 1900 so a missing date never wins. It returns ""
	 * when there are no rows.
	 */
	public String GetXml()
	{
		String xml = "";
		Cursor c = null;
		try
		{
			String Query = "";

			if(Table_exists(NotesDB.GetTableName(GetEventCode())))
			{
				Query = "select E.EXB_ID,E.Status,N.Notes,N.IS_ENCRYPTED,CASE WHEN datetime(CASE WHEN E.GMT_DATE is null OR E.GMT_DATE = '' THEN '1900-01-01' ELSE E.GMT_DATE END) > datetime(CASE WHEN N.GMT_DATE is null OR N.GMT_DATE = '' THEN '1900-01-01' ELSE N.GMT_DATE END) THEN E.GMT_DATE ELSE N.GMT_DATE END AS GMT_DATE from " +tblTable+" E left join (select  * from "+NotesDB.GetTableName(GetEventCode())+" where Type = 'E') N on E.EXB_ID = N.ID where " +GetQuery();
			}
			else
			{
				Query = "select EXB_ID,Status,'' as Notes,GMT_DATE from " +tblTable+" Where "+GetQuery();
			}
			
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				xml = "<XML>";
				do 
				{
					int Status = getInt(c, "Status");
					xml += "<" +"DIS_MEET_USER_EXB" + ">";
					xml += "<" +"EXB_ID" + ">" + getString(c, "EXB_ID") +"</"+"EXB_ID" + ">";
					// One Status value drives both flags, so at most one of SELECTED and VISITED
					// is true; status 0 gives two false flags.
					xml +="<" + "SELECTED" + ">" + (Status == Selected ? "true" : "false") + "</" + "SELECTED" + ">";
					xml +="<" + "VISITED" + ">" + (Status == Visited ? "true" : "false") + "</" + "VISITED" + ">";
					// Only the notes are XML-escaped; the other values are written as stored.
					xml +="<" + "NOTES" + ">" + CommonFunctions.encodeXmlAttribute(getString(c, "Notes")) + "</" + "NOTES" + ">";
					xml +="<" + "IS_ENCRYPTED" + ">" + (getBoolean(c, "IS_ENCRYPTED") ? 1 : 0) + "</" + "IS_ENCRYPTED" + ">";
					xml +="<" + "GMT_DATE" + ">" + getString(c, "GMT_DATE") + "</" + "GMT_DATE" + ">";
					xml += "</" +"DIS_MEET_USER_EXB" + ">";
				} while (c.moveToNext());
				xml += "</XML>";
			}
		}
		catch(Exception ex)
		{

		}
		finally
		{
			cursorDeactivate(c);	
		}
		
		return xml;
	}
	/**
	 * Delete then insert replaces the user's row and stamps the current GMT time. It returns 1
	 * once the insert has run without throwing, and then mirrors the status to the exhibitor
	 * table.
	 */
	public int ExhibitorUpdate(String ID, int Status) 
	{
		int value =0;
		DeleteExb(ID);
		try 
		{
			ContentValues objContent = new ContentValues();			
			objContent.put("Status", Status);
			objContent.put("EXB_ID", ID);
			objContent.put("USER_ID", GetUserID());
			objContent.put("GMT_DATE", CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
			DBtracker.insert(tblTable, null, objContent);
			objContent.clear();
			value =1;
			UpdateStatus(ID, Status);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * LIKE without wildcards acts as a case-insensitive match, but a '_' or '%' inside ID would
	 * act as a wildcard.
	 */
	public void DeleteExb(String ID)
	{
		try
		{
			DBtracker.delete(tblTable, "EXB_ID like '"+ID+"' and "+GetQuery(), null);
		}
		catch(Exception ex)
		{
			
		}
	}
	public void DeleteAllExb()
	{
		try
		{
			DBtracker.delete(tblTable, GetQuery(), null);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public String GetQuery()
	{
		return " (USER_ID like '' or USER_ID like '" + GetUserID() + "')";
	}
	/**
	 * A non-empty EXB_ID updates one exhibitor. An empty one updates every exhibitor whose local
	 * row holds this Status.
	 */
	public void UpdateStatus(String EXB_ID,int Status)
	{
		String Query = "Update "+ExhibitorDB.GetTableName(GetEventCode())+" set Status = '"+Status+"'";
		if(CommonFunctions.HasValue(EXB_ID)){
			Query+= " WHERE EXB_ID = '"+EXB_ID+"'";
		}else{
			Query +=" WHERE EXB_ID in(select EXB_ID from "+tblTable+" where STATUS = '"+Status+"' and "+GetQuery() +")";
		}
		
		ExecuteQuery(Query);
	}
	/**
	 * Three passes, one per status code, copy each locally stored status across; exhibitors
	 * without a local row keep their value.
	 */
	public void UpdateAllExbStatus()
	{
		try
		{
			UpdateStatus("", NonSelected);
			UpdateStatus("", Selected);
			UpdateStatus("", Visited);
		}
		catch(Exception ex)
		{
			
		}
	}
	@Override
	public void SetRequiredFields() 
	{
		ReqFilds = new String[] 
				{ "EXB_ID",
				"Status",
				"USER_ID",
				"GMT_DATE" };
	}

	/**
	 * SELECTED "1" wins over VISITED; any other combination gives NonSelected. A NotesDB is opened
	 * and closed for each row.
	 */
	@Override
	public void InsertDefaultValues(ContentValues obj)
	{
		obj.put("Status",obj.getAsString("SELECTED").equalsIgnoreCase("1") ? Selected:(obj.getAsString("VISITED").equalsIgnoreCase("1") ? Visited:NonSelected));
		obj.put("USER_ID", GetUserID());
		
		NotesDB ndb = new NotesDB(context);
		ndb.NotesInsert(obj.getAsString("EXB_ID"), "E" , GetUserID(), obj.getAsString("NOTES"), obj.getAsString("GMT_DATE"), obj.getAsString("IS_ENCRYPTED").equalsIgnoreCase("1"));
		ndb.close();
	}
	 
	 
	/**
	 * datetime() returns a space separator, so a found value differs in form from the 'T' default
	 * returned when no row has a date.
	 */
	public String GetMAXDate()
	{
		String Value = "1900-01-01T00:00:00";
		Cursor c = null;
		try
		{
			String Query = "select MAX(datetime(GMT_DATE)) from "+tblTable+" where (User_ID = '"+GetUserID()+"')";
			c = ExecuteRawQuery(Query);

			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				if (!c.isNull(0)) Value = c.getString(0);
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
	 * Status codes stored in the Status column and mapped to the SELECTED/VISITED flags.
	 */
	public static int NonSelected =0;
	public static int Selected = 1;
	public static int Visited = 2;
}
