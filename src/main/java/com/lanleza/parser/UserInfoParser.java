/*
 * Maps rows of the local tblUsers table to UserInfo objects and tracks which stored user is logged
 * in through the isLogin column. Configuration comes from the MainDB overrides: table name, ID as
 * primary key, the element names, the required columns and the isLogin value put on inserted rows.
 * Logout and setConnectEnabled update the row whose ID equals GetUserID(). Fetch and getString
 * read from rows where isLogin is '1', and getUserFromID reads by ID. CursorToObj turns one
 * positioned cursor row into a UserInfo. Errors are swallowed throughout, so callers get null, an
 * empty string or a partly filled object instead of an exception.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.UserInfo;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class UserInfoParser extends MainDB
{
	public UserInfoParser(Context Ctx) 
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		// ObjEndTag falls back to ITEM only when nothing was assigned before this runs.
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_LOGIN_AUTH_SPResult","ROOT","ERROR_MESSAGE");		
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblUsers";
		
		// Clearing first leaves ID as the only key even if inisializeMainDB is called again.
		PrimaryKey.clear();
		
		PrimaryKey.add("ID");
		
	}
	
	@Override
	public void InsertDefaultValues(ContentValues Content) {
		// Each row inserted through MainDB starts as logged in, which is what Fetch filters on.
		Content.put("isLogin", "1");
	}
	
	
	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
	
	public void Logout()
	{
		try
		{
			
		ContentValues Content = new ContentValues();
		Content.put("isLogin", "0");		
		// The user ID is concatenated into the where clause, so only the row with that exact ID is
		// changed, and nothing happens if no row matches.
		DBtracker.update(tblTable, Content, "ID='"+GetUserID()+"'", null);
		
		Content.clear();
				
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[]{ "isLogin", "Password", "ID" };		
	}
	
	/**
	 * Returns null when the cursor is null or empty, or when reading the row throws.
	 */
	public UserInfo getUserFromID(String ID)
	{
		UserInfo objInfo = null;
		Cursor c = FetchFromID(ID);				
		if(c!=null)
		{
			try
			{
				if(c.getCount()>0)
				{
					c.moveToFirst();
					objInfo = CursorToObj(c);
				}
			}
			catch(Exception e)
			{

			}
		}
		return objInfo;
	}
	
	/**
	 * Returns a cursor over just one column, positioned on its first row. If the query throws, Res
	 * stays null, and a null Res also makes moveToFirst throw into the same catch.
	 */
	public Cursor Fetch(String Column)
	{
		Cursor Res = null;
		try
		{			
			Res = DBtracker.query(tblTable, new String[]{Column}, "isLogin like '1'", null, null, null, null);
			Res.moveToFirst();
		}
		catch(Exception e)
		{

		}
		return Res;
	}
	
	/**
	 * Reads Column from the first logged-in row. For example, getString("EMAIL") gives that row's
	 * EMAIL, and "" when no row has isLogin '1', the value is empty, or reading fails.
	 */
	public String getString(String Column)
	{
		String Value="";			
		Cursor c = Fetch(Column);
		
		if(c!=null)
		{
			try
			{
				if(c.getCount()>0)
				{
					c.moveToFirst();
					if(CommonFunctions.HasValue(getString(c, Column))){
						Value = getString(c, Column);
					}
				}
			}
			catch(Exception e)
			{

			}
		}
		// Called on every path, including a null cursor, so the cursor from Fetch is released
		// here.
		cursorDeactivate(c);
		return Value;
	}
	
	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first.
	 * Column ADDRESS_LINE_1 fills ADDRESS_1 (and likewise for 2 and 3). If a read throws, the
	 * fields already set stay and the rest keep their defaults.
	 */
	public UserInfo CursorToObj(Cursor c)
	{
		UserInfo obj=null;
		try
		{
			obj = new UserInfo();
			obj.ID = getString(c, "ID");
			obj.ENID= getString(c, "ENID");
			obj.MEMBER_TYPE= getString(c, "MEMBER_TYPE");
			obj.STATUS= getString(c, "STATUS");
			obj.STATUS_DESC= getString(c, "STATUS_DESC");
			obj.CATEGORY= getString(c, "CATEGORY");
			obj.FIRST_NAME= getString(c, "FIRST_NAME");
			obj.MIDDLE_NAME= getString(c, "MIDDLE_NAME");
			obj.LAST_NAME= getString(c, "LAST_NAME");
			obj.FULL_NAME= getString(c, "FULL_NAME");
			obj.COMPANY= getString(c, "COMPANY");
			obj.TITLE= getString(c, "TITLE");
			obj.DESIGNATION= getString(c, "DESIGNATION");
			obj.EMAIL= getString(c, "EMAIL");
			obj.WORK_PHONE= getString(c, "WORK_PHONE");
			obj.HOME_PHONE= getString(c, "HOME_PHONE");
			obj.FAX= getString(c, "FAX");
			obj.ADDRESS_1= getString(c, "ADDRESS_LINE_1");
			obj.ADDRESS_2= getString(c, "ADDRESS_LINE_2");
			obj.ADDRESS_3= getString(c, "ADDRESS_LINE_3");
			obj.CITY= getString(c, "CITY");
			obj.STATE_PROVINCE= getString(c, "STATE_PROVINCE");
			obj.ZIP= getString(c, "ZIP");
			obj.COUNTRY= getString(c, "COUNTRY");
			obj.SECURITY= getInt(c, "SECURITY");
			obj.PAID_THRU= getDate(c, "PAID_THRU");
			obj.PRIMARY_SPEC= getString(c, "PRIMARY_SPEC");
			obj.SPECIALTY_DESCRIPTION= getString(c, "SPECIALTY_DESCRIPTION");
			obj.MEMBER_CODE= getString(c, "MEMBER_CODE");
			obj.JOIN_DATE= getDate(c, "JOIN_DATE");
			obj.DISPLAY_JOIN= getBoolean(c, "DISPLAY_JOIN");
			obj.DISPLAY_RENEW= getBoolean(c, "DISPLAY_RENEW");
			obj.DISPLAY_MBRCARD= getBoolean(c, "DISPLAY_MBRCARD");
			obj.QR_TEXT= getString(c, "QR_TEXT");
			obj.cCONNECT_NAME= getString(c, "cCONNECT_NAME");
			obj.cLINKEDIN_ID= getString(c, "cLINKEDIN_ID");
			obj.cUD_FIELD1= getString(c, "cUD_FIELD1");
			obj.cPICTURE= getString(c, "cPICTURE");
			obj.cINTERESTS= getString(c, "cINTERESTS");
			obj.cSUPPRESS_PHONE= getBoolean(c, "cSUPPRESS_PHONE");
			obj.cSUPPRESS_EMAIL= getBoolean(c, "cSUPPRESS_EMAIL");
			obj.cCONNECT_THRO_REQUEST= getBoolean(c, "cCONNECT_THRO_REQUEST");			
			obj.cPROFILE_DESCRIPTION=getString(c, "cPROFILE_DESCRIPTION");
			obj.CDO_NOT_DISTURB = getBoolean(c, "CDO_NOT_DISTURB");
			obj.cOPT_OUT = getBoolean(c, "cOPT_OUT");
			obj.DISPLAY_MBRCARD2 = getBoolean(c, "DISPLAY_MBRCARD2");
			obj.DISPLAY_MBRCARD3 = getBoolean(c, "DISPLAY_MBRCARD3");
			obj.DISPLAY_MBRCARD4 = getBoolean(c, "DISPLAY_MBRCARD4");
			obj.DISPLAY_MBRCARD5 = getBoolean(c, "DISPLAY_MBRCARD5");
			obj.IS_STAFF = getBoolean(c, "IS_STAFF");
			obj.CO_ID = getString(c, "CO_ID");
			obj.BAR_ID_1 = getString(c, "BAR_ID_1");
			obj.BAR_STATE_1 = getString(c, "BAR_STATE_1");
			obj.BAR_ID_2 = getString(c, "BAR_ID_2");
			obj.BAR_STATE_2 = getString(c, "BAR_STATE_2");
			obj.CHAPTER = getString(c, "CHAPTER");
			obj.BIRTH_DATE = getString(c, "BIRTH_DATE");
			obj.LAW_SCHOOL = getString(c, "LAW_SCHOOL");
			obj.BAR_STATE_DESC = getString(c, "BAR_STATE_DESC");
			obj.BAR_STATE_2_DESC =getString(c, "BAR_STATE_2_DESC");
			obj.CHAPTER_DESCRIPTION =getString( "CHAPTER_DESCRIPTION");
			obj.LAW_SCHOOL_DESC = getString("LAW_SCHOOL_DESC");
			obj.VOTER_ELIGIBILITY = getString("VOTER_ELIGIBILITY");
		}
		catch(Exception e)
		{

		}
		return obj;
	}	
	/**
	 * Stores the text "true" or "false" in CONNECT_PROFILE for the current user's row. Failures
	 * are ignored.
	 */
	public void setConnectEnabled(boolean Enable){
		try
		{
		ContentValues Content = new ContentValues();
		Content.put("CONNECT_PROFILE", (Enable)? "true":"false");
		DBtracker.update(tblTable, Content, "ID='"+GetUserID()+"'", null);
		Content.clear();
		}
		catch(Exception e)
		{
			
		}		
	}
	
	
}
