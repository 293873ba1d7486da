/*
 * Binds the tblMore table, keyed on ID, to the rows it holds. Fetch returns a cursor over the
 * entries, optionally filtered by module and always ordered numerically by SortOrder. CursorToObj
 * turns the current row into an EventMoreDetail.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.EventMoreDetail;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class MoreParser extends MainDB
{
	public MoreParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblMore";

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
		ReqFilds = new String[]{ "MODULE", "SortOrder" };
	}

	public Cursor Fetch(String Module)
	{
		Cursor c = null;
		try
		{
			// MODULE like ? with a bound argument matches ASCII letters regardless of case in
			// SQLite, and % or _ inside Module act as wildcards. An empty Module takes the else
			// branch and returns all rows.
			if(CommonFunctions.HasValue(Module))
				c = DBtracker.query(tblTable, null, "MODULE like ?", new String[]{Module}, null, null, "CAST(SortOrder as INTEGER)");
			else
				c = DBtracker.query(tblTable, null, null, null, null, null, "CAST(SortOrder as INTEGER)");
			c.moveToFirst();
		}
		catch(Exception e)
		{
			// On any failure the cursor is released and null is returned, so callers must check
			// for null.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	/**
	 * Reads the current row without moving the cursor. An exception leaves the later fields unset,
	 * but the bean is still returned.
	 */
	public static EventMoreDetail CursorToObj(Cursor c)
	{
		EventMoreDetail obj = null;
		try
		{
			obj = new EventMoreDetail();
			obj.ID = getString(c, "ID");
			obj.Title = getString(c, "Title");
			obj.Image = getString(c, "Image");
			obj.URL = getString(c, "URL");
			obj.Contents = getString(c, "Contents");
			obj.Type = getString(c, "Type");
			obj.IsActive = getBoolean(c, "IsActive");
			obj.SortOrder = getInt(c, "SortOrder");
			obj.Security = getInt(c, "Security");
		}
		catch(Exception e)
		{

		}
		return obj;
	}
}
