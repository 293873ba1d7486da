/*
 * Binds the help table tblHelp, keyed on HELP_ID, and copies one cursor row into a GetHelp bean.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.GetHelp;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class GetHelpParser extends MainDB
{
	public GetHelpParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		// An ObjEndTag already set is kept; only an empty one becomes ITEM.
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblHelp";

		PrimaryKey.clear();
		PrimaryKey.add("HELP_ID");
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
	}

	/**
	 * Reads the current row without moving the cursor, so the caller must position it first. If an
	 * exception occurs partway, the remaining fields stay unset but the bean is still returned.
	 */
	public static GetHelp CursorToObj(Cursor c)
	{
		GetHelp obj = null;
		try
		{
			obj = new GetHelp();
			obj.HELP_ID = getString(c, "HELP_ID");
			obj.HELP_NAME = getString(c, "HELP_NAME");
			obj.HELP_LOGO = getString(c, "HELP_LOGO");
			obj.HELP_URL = getString(c, "HELP_URL");
			obj.HELP_CONTENT = getString(c, "HELP_CONTENT");
			obj.IS_ACTIVE = getBoolean(c, "IS_ACTIVE");
		}
		catch(Exception e)
		{

		}
		return obj;
	}
}
