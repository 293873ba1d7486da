/*
 * Binds the local news table tblLocalNews, keyed on NewsID, and copies one cursor row into a
 * LocalFetchNews bean. It follows the same pattern as FetchNewsParser but also reads the local
 * code, the created and updated dates and the published flag.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.LocalFetchNews;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class LocalFetchNewsParser extends MainDB
{
	public LocalFetchNewsParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		// An ObjEndTag already set is kept; only an empty one becomes ITEM.
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblLocalNews";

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

	public static LocalFetchNews CursorToObj(Cursor c, boolean isListCursor)
	{
		LocalFetchNews obj = null;
		try
		{
			// With isListCursor false, the cursor is moved to its first row, and null is returned
			// for a null or empty cursor. With true, the caller's current row is read in place.
			if(!isListCursor && (c == null || !c.moveToFirst()))
				return null;
			obj = new LocalFetchNews();
			obj.NewsID = getString(c, "NewsID");
			obj.LocalCode = getString(c, "LocalCode");
			obj.Title = getString(c, "Title");
			obj.List_Desc = getString(c, "List_Desc");
			obj.Article = getString(c, "Article");
			obj.Author = getString(c, "Author");
			obj.StartDate = getDate(c, "StartDate");
			obj.EndDate = getDate(c, "EndDate");
			obj.CreatedDate = getDate(c, "CreatedDate");
			obj.LastUpdateDate = getDate(c, "LastUpdateDate");
			obj.IsPublished = getBoolean(c, "IsPublished");
			obj.VideoPath = getString(c, "VideoPath");
		}
		catch(Exception e)
		{

		}
		// An exception while reading leaves the remaining fields unset, and the partly filled bean
		// is still returned.
		return obj;
	}
}
