/*
 * Reads one game's board for the current user from a table named by game and user id.
 * GetTotalPoints sums POINTS as integers, e.g. '12' and '8' give 20, and GetRank takes RANK from
 * the first row returned. No primary key or required fields are set, and both readers return 0
 * when the query throws.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

public class MyBoardDB extends MainDB {

	public MyBoardDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MYBOARD_SPResult","ROOT","ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "MyBoard_"+ GetGameID()+ "_" + GetUserID();
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() 
	{

	}

	public int GetTotalPoints()
	{
		int Sum = 0;
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{"SUM(CAST(POINTS as integer)) as 'Total'"}, null, null, null,null, null);
			if(c.moveToFirst())
			{
				Sum = c.getInt(0);
			}
		}
		catch(Exception ex)
		{
			
		}
		cursorDeactivate(c);
		return Sum;
	}
	/**
	 * Takes RANK from whichever row the query returns first, with no ordering; with no rows it
	 * stays 0.
	 */
	public int GetRank()
	{
		int Sum = 0;
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{"RANK"}, null, null, null,null, null);
			if(c.moveToFirst())
			{
				Sum = c.getInt(0);
			}
		}
		catch(Exception ex)
		{
			
		}
		cursorDeactivate(c);
		return Sum;
	}
	@Override
	public void InsertDefaultValues(ContentValues obj) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}



}
