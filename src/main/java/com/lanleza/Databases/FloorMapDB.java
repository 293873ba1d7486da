/*
 * Keeps floor-map hotspot rectangles for the current event in a per-event table keyed by
 * HOTSPOT_ID. A mapping code is first resolved to an image map ID. Every hotspot row with that ID
 * is then read into FloorMapCoordinateItem objects holding its edges, colour, title and type. The
 * cursors opened by these lookups are released before results are returned.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.FloorMapCoordinateItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloorMapDB extends MainDB {

	
	
	public FloorMapDB(Context context) {
		super(context);
			
	}
	
	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_IMAGE_MAP_COORDINATES_SPResult","TO_DELETE",
				"ROOT",
				"ERROR_MESSAGE"
				);
		ObjEndTag = "ITEM";
		// Same naming rule as the other per-event tables, e.g. event "AB-12 X" gives
		// FloorMap_AB12X.
		tblTable = "FloorMap_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("HOTSPOT_ID");
	}
	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[]{"MAPPING_CODE","TYPE"}; 
	}
	public static String GetTableName(String MeetingCode) {
		return "FloorMap_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}
	public List<FloorMapCoordinateItem> GetCoordinatesForMAPPING_CODE(String MAPPING_CODE) {
		
		// Runs two queries in turn. An unknown mapping code yields "", which then matches only
		// rows whose IMAGE_MAP_ID is empty.
		return GetCoordinates(FetchMap_IDFromMap_Code(MAPPING_CODE));	
		
	}
	public List<FloorMapCoordinateItem> GetCoordinates(String Map_ID) {
		
		List<FloorMapCoordinateItem> listMap = new ArrayList<FloorMapCoordinateItem>();
		FloorMapCoordinateItem oLoadField;
		Cursor c = FetchFromMap_ID(Map_ID);
		if (c != null) {
			try {
				
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						oLoadField = cursorToObj(c);
						if (oLoadField!= null)
							listMap.add(oLoadField);

					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursorDeactivate(c);
			}
		}
		return listMap;
	}

	public Cursor FetchFromMap_ID(String Map_ID) {
		Cursor c = null;
		try {

			// LIKE without wildcards acts as an equality test. In SQLite it ignores the case of
			// ASCII letters.
			c = DBtracker.query(tblTable, null, "IMAGE_MAP_ID like ?", new String[]{String.valueOf(Map_ID)}, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		} 

		return c;
	}
	/**
	 * Returns the IMAGE_MAP_ID of the last matching row, or "" when no row matches or the query
	 * fails.
	 */
	public String FetchMap_IDFromMap_Code(String MAPPING_CODE) {
		String IMAGE_MAP_ID = "";
		Cursor c = null;
		try {
			
			c = DBtracker.query(tblTable, new String[]{"IMAGE_MAP_ID"}, "MAPPING_CODE like ?", new String[]{String.valueOf(MAPPING_CODE)}, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) { 
					c.moveToFirst();
					do {
						IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			
		} finally{
			cursorDeactivate(c);
		}
		
		return IMAGE_MAP_ID;
	}
	
	/**
	 * Reads the four edges as integers and the remaining fields as text. A failing read returns
	 * the partly filled item instead of null.
	 */
	public static FloorMapCoordinateItem cursorToObj(Cursor c)
	{
		FloorMapCoordinateItem oItem = null;
        try {
        	oItem = new FloorMapCoordinateItem();
        	oItem.BOTTOM = getInt(c, "BOTTOM");
        	oItem.COLOR_CODE = getString(c, "COLOR_CODE");
        	oItem.HOTSPOT_ID = getString(c, "HOTSPOT_ID");
        	oItem.HOTSPOT_TITLE = getString(c, "HOTSPOT_TITLE");
        	oItem.IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
        	oItem.LEFT = getInt(c, "LEFT");
        	oItem.MAPPING_CODE = getString(c, "MAPPING_CODE");
        	oItem.RIGHT = getInt(c, "RIGHT");
        	oItem.TOP = getInt(c, "TOP");
        	oItem.TYPE = getString(c, "TYPE");
		} catch (Exception e) {
			
		}
        
        return oItem;
	}
	
	@Override
	public String UpdateGetCountQuery() {
		return "";
	}
	
}
