/*
 * Reads the leaderboard of the current game from a table named Leaderboard_ followed by the game
 * ID and keyed by ID. Search returns a cursor over the players whose first name, last name or full
 * name contains the search text, ordered by rank.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class LeaderboardDB extends MainDB {

	public LeaderboardDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_LEADERBOARD_SPResult",
				"ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "Leaderboard_" + GetGameID();
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "ID", "FIRST_NAME", "LAST_NAME", "POINTS", "RANK" };
	}

	public Cursor Search(String search) {
		search = CommonFunctions.convertStringToLowerCase(search);
		// Escape quotes so the search text stays inside the SQL literal
		if (search == null)
			search = "";
		search = search.replace("'", "''");
		Cursor c = null;
		try {
			String Query = "";
			Query += "(LOWER(FIRST_NAME) like '%" + search + "%'";
			Query += " OR LOWER(LAST_NAME) like '%" + search + "%'";
			// The combined column lets a search such as "ann lee" match a first name of Ann and a
			// last name of Lee.
			Query += " OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) like '%" + search + "%'" + ")";

			c = DBtracker.query(tblTable, null, Query, null,
					null, null, "CAST(RANK as integer)");
			c.moveToFirst();
		} catch (Exception e) {
			// On failure the cursor is closed and null is returned, so callers must check for
			// null.
			cursorDeactivate(c);
			c = null;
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
