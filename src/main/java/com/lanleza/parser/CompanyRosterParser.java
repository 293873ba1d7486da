package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class CompanyRosterParser extends MainDB
{
	public CompanyRosterParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblCompanyRoster";

		PrimaryKey.clear();
		PrimaryKey.add("ID");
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
		ReqFilds = new String[]{ "ID", "FIRST_NAME", "LAST_NAME", "FULL_NAME", "COMPANY" };
	}

	public Cursor FetchAll(String Search)
	{
		Cursor c = null;
		try
		{
			String Query = null;
			String s = CommonFunctions.convertStringToLowerCase(Search);
			if(CommonFunctions.HasValue(s))
			{
				s = s.replace("'", "''");
				Query = "LOWER(FIRST_NAME) like '%"+s+"%' OR LOWER(LAST_NAME) like '%"+s+"%'"
						+ " OR LOWER(FULL_NAME) like '%"+s+"%' OR LOWER(COMPANY) like '%"+s+"%'";
			}
			c = DBtracker.query(tblTable, new String[]{"*", "LOWER(CASE WHEN LAST_NAME is null OR LAST_NAME = '' THEN FULL_NAME ELSE LAST_NAME END) as sortcolumn"},
					Query, null, null, null, "sortcolumn, LOWER(FIRST_NAME)");
			c.moveToFirst();
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}
}
