/*
 * Maps the local news table to FetchNews beans: the inherited MainDB setup hook names the table
 * tblNews with NewsID as its only key column, and the static CursorToObj copies one cursor row
 * into a bean.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.FetchNews;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class FetchNewsParser extends MainDB
{
	public FetchNewsParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		// An ObjEndTag set before this hook runs is kept; only an empty one falls back to ITEM.
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblNews";

		// Clearing first means that running this hook again still leaves exactly one key column.
		PrimaryKey.clear();
		PrimaryKey.add("NewsID");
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

	public static FetchNews CursorToObj(Cursor c, boolean isListCursor)
	{
		FetchNews obj = null;
		try
		{
			// With isListCursor false, the cursor is moved to its first row, and a null or empty
			// cursor returns null. With true, the caller's current row is read and the cursor is
			// not moved.
			if(!isListCursor && (c == null || !c.moveToFirst()))
				return null;
			obj = new FetchNews();
			obj.NewsID = getString(c, "NewsID");
			obj.StartDate = getDate(c, "StartDate");
			obj.EndDate = getDate(c, "EndDate");
			obj.Title = getString(c, "Title");
			obj.Article = getString(c, "Article");
			obj.List_Desc = getString(c, "List_Desc");
			obj.ImagePath = getString(c, "ImagePath");
			obj.Author = getString(c, "Author");
			obj.RelatedNewsIDs = getString(c, "RelatedNewsIDs");
			obj.TINY_URL = getString(c, "TINY_URL");
			obj.Security = getInt(c, "Security");
			obj.VideoPath = getString(c, "VideoPath");
		}
		catch(Exception e)
		{

		}
		// An exception while reading stops the copying, and the partly filled bean is still
		// returned.
		return obj;
	}
}
