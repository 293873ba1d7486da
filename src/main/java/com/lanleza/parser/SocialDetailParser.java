/*
 * Binds the tblSocial table, keyed on MEDIA_ID, and copies the current cursor row into a
 * SocialDetail bean.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.SocialDetail;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class SocialDetailParser extends MainDB
{
	public SocialDetailParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		tblTable="tblSocial";

		PrimaryKey.clear();
		PrimaryKey.add("MEDIA_ID");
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
	 * Reads the row the cursor is on without moving it. An exception leaves the later fields
	 * unset, but the bean is still returned.
	 */
	public static SocialDetail CursorToObj(Cursor c)
	{
		SocialDetail obj = null;
		try
		{
			obj = new SocialDetail();
			obj.MEDIA_ID = getString(c, "MEDIA_ID");
			obj.MEDIA_NAME = getString(c, "MEDIA_NAME");
			obj.MEDIA_LOGO = getString(c, "MEDIA_LOGO");
			obj.MEDIA_URL = getString(c, "MEDIA_URL");
			// RSS_COUNT is kept as a string; nothing here converts it to a number.
			obj.RSS_COUNT = getString(c, "RSS_COUNT");
		}
		catch(Exception e)
		{

		}
		return obj;
	}
}
