package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * This Database file contains organization level operations on the database,
 * like deleting the tables and reading event codes from the table names.
 * 
 */

public class OrganizationSettingsDB extends MainDB{
    public OrganizationSettingsDB(Context context) 
    {
    	super(context);
    }
    
	/**
	 * Nothing is set up here, so tblTable and PrimaryKey keep the values the base class gives
	 * them.
	 */
	public void inisializeMainDB()
	{
		
	}

	// this method will delete all tables by ignoring the tables which are not required to delete 
	public void deleteAllTables()
	{
			try
			{
				// Tables in this list hold organization and user data and are kept. Every other
				// table, including all event tables, is dropped.
				List<String> ExceptionTables = Arrays.asList("tblOrganization", "MenuTable",
						"ResourceMessages", "Countries", "States","Dashboard","tblUsers");
				Cursor mCursor = DBtracker.rawQuery("select tbl_name from sqlite_master",null);
				if (mCursor != null && mCursor.getCount() > 0) 
				{
					mCursor.moveToFirst();
					do 
					{
						if(!ExceptionTables.contains(getString(mCursor,"tbl_name")))
						{
							ExecuteQuery("Drop table "+getString(mCursor,"tbl_name"));
						}
					} while (mCursor.moveToNext());
				}
				cursorDeactivate(mCursor);
			}
			catch (Exception e) {}
	}
	
	
	
	/*
	 * this method is get event acode from the sub tables like
	 * inparams
	 * session Boolean
	 *  if true the event codes are recievd from mysession table subtables
	 *  if false the event codes are recievd from exhibitor subtables
	 *  return value
	 *  Return List of event Codes
	 */
	public List<String> getEventCode(boolean session)
	{
		List<String> eventCode = new ArrayList<>();
		try
		{
			Cursor mCursor;
			if(session)
			{
				// In LIKE, "%%" matches the same as "%", so this selects the MySessions tables of
				// every event.
				mCursor = DBtracker.rawQuery("select tbl_name from sqlite_master WHERE type = 'table' and tbl_name like 'MySessions_%%'",null);
			}
			else
			{
				mCursor = DBtracker.rawQuery("select tbl_name from sqlite_master WHERE type = 'table' and tbl_name like 'MyExhibitor_%%'",null);
			}
			
			if (mCursor != null && mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				do 
				{
					String tblName = getString(mCursor,"tbl_name");
					if(CommonFunctions.HasValue(tblName))
					{
						// The prefixes are 11 characters for "MySessions_" and 12 for
						// "MyExhibitor_". The check keeps substring in range, and
						// "MySessions_AB12" gives "AB12".
						if(tblName.length() >= (session?11:12))
						{
							// The codes come back in the stored table form, with hyphens and
							// spaces already removed.
							eventCode.add(tblName.substring(session?11:12));
						}
					}
				} while (mCursor.moveToNext());
				
			}
			cursorDeactivate(mCursor);
		}
		catch (Exception e) {}
		return eventCode;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		
	}

	@Override
	public String UpdateGetCountQuery() {
		// This class has no count query.
		return null;
	}

	@Override
	public void SetRequiredFields() {
		
	}
}
