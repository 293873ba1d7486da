/*
 * Holds the current event's games in a per-event table keyed by GAME_ID. It offers two cursor
 * lookups: by ID through a bound parameter, and by free-text search over description, title and
 * game type. Each lookup returns the cursor moved to its first row, or a deactivated cursor after
 * a failure.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class GameDB extends MainDB {

	public GameDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_GAMES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "Games_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("GAME_ID");
		

	}

	@Override
	public void SetRequiredFields() {

	}
	public Cursor GetGame(String ID) {
		Cursor c = null;
		try {
				String Query= "";
				// The ID is bound as a parameter. LIKE without wildcards matches the whole value,
				// ignoring ASCII case.
				Query += "(GAME_ID like ?)"; 
				c = DBtracker.query(tblTable, null, Query, new String[]{ID},
								null, null, null);
				c.moveToFirst();
			}
		 catch (Exception e) {
			cursorDeactivate(c);
		}
		 
		return c;
	}
	/**
	 * Lower-cases the text and doubles its quotes, e.g. "It's" becomes "it''s". It then matches
	 * that text anywhere in DESCRIPTION, TITLE or GAME_TYPE.
	 */
	public Cursor Search(String search) {
		search = CommonFunctions.convertStringToLowerCase(search);
		// Escape quotes so the search text stays inside the SQL literal
		if (search != null)
			search = search.replace("'", "''");
		Cursor c = null;
		try {
				String Query= "";
				
				Query += "(LOWER(DESCRIPTION) like '%"+search+"%'"; 
				Query += " OR LOWER(TITLE) like '%"+search+"%'"; 
				Query += " OR LOWER(GAME_TYPE) like '%"+search+"%'"+")"; 
				
				c = DBtracker.query(tblTable, null, Query, null,
								null, null, null);
				c.moveToFirst();
			}
		 catch (Exception e) {
			cursorDeactivate(c);
		}
		 
		return c;
	}
	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
