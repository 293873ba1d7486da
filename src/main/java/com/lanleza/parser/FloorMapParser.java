/*
 * Reads the floor map table of the current event into FloorMapListItem beans. The setup hook
 * builds the table name from the event code. GetList walks every row of the inherited Fetch
 * cursor, and GetImageList reduces that list to its non-empty image paths.
 */
package com.lanleza.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.Databases.MainDB;
import com.lanleza.bean.FloorMapListItem;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloorMapParser extends MainDB
{
	public FloorMapParser(Context Ctx)
	{
		super(Ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_IMAGE_MAP_SPResult","TO_DELETE","ROOT","ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag="ITEM";
		// Hyphens and spaces are removed from the event code, so a code "AB-12 X" gives the table
		// FloorMapList_AB12X.
		tblTable = "FloorMapList_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");

		PrimaryKey.clear();
		PrimaryKey.add("IMAGE_MAP_ID");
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

	public List<FloorMapListItem> GetList()
	{
		List<FloorMapListItem> list = new ArrayList<FloorMapListItem>();
		Cursor c = Fetch();
		if(c!=null)
		{
			try
			{
				// An empty cursor skips the loop, because the do-while needs a row already under
				// the cursor.
				if(c.getCount()>0)
				{
					c.moveToFirst();
					do
					{
						list.add(cursorToObj(c));
					}while(c.moveToNext());
				}
			}
			catch(Exception e)
			{

			}
		}
		// The cursor is released on both the success and the failure path. The returned list is
		// never null: it is empty when Fetch gives null, no rows or an error.
		cursorDeactivate(c);
		return list;
	}

	public List<String> GetImageList()
	{
		List<String> list = new ArrayList<String>();
		for (FloorMapListItem item : GetList())
		{
			// Items with an empty IMAGE_PATH are skipped, so this list can be shorter than
			// GetList.
			if(CommonFunctions.HasValue(item.IMAGE_PATH))
				list.add(item.IMAGE_PATH);
		}
		return list;
	}

	/**
	 * Reads the row the cursor is on; moving the cursor is left to the caller.
	 */
	private static FloorMapListItem cursorToObj(Cursor c)
	{
		FloorMapListItem item = new FloorMapListItem();
		item.IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
		item.ITEM_TYPE = getString(c, "ITEM_TYPE");
		item.ITEM_CODE = getString(c, "ITEM_CODE");
		item.MAP_TITLE = getString(c, "MAP_TITLE");
		item.IMAGE_PATH = getString(c, "IMAGE_PATH");
		item.DESCRIPTION = getString(c, "DESCRIPTION");
		return item;
	}
}
