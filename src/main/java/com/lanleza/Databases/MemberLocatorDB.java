/*
 * Holds the member locator results in the MemberLocator table, keyed by ID. GetListQuery builds a
 * single search query, and both GetList (a cursor over all matches) and GetListObj (one page of
 * UserInfo objects) run it, so the two always share the same filter and order.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.UserInfo;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Members found by the member locator, kept in the order the server sorted them
 * (by name, distance or category) and page after page.
 */
public class MemberLocatorDB extends MainDB {

	public MemberLocatorDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MEMBERS_SPResult", "ROOT",
				"ERROR_MESSAGE");

		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "MemberLocator";
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "ID", "FULL_NAME", "COMPANY", "CATEGORY", "DISTANCE", "TOTAL_PAGE" };
	}

	private String GetListQuery(String search) {
		String s = CommonFunctions.convertStringToLowerCase(search);
		// escape quotes so the search term stays inside the SQL literal
		if (s == null)
			s = "";
		// Doubling each single quote keeps a name like O'Neil inside the quoted LIKE pattern.
		s = s.replace("'", "''");
		return "SELECT *,LOWER(FULL_NAME) AS sortcolumn FROM " + tblTable
				+ " WHERE LOWER(FULL_NAME) like '%" + s + "%' OR LOWER(COMPANY) like '%" + s + "%'"
				+ " ORDER BY rowid";
	}

	public Cursor GetList(String search) {
		Cursor c = null;
		try {
			// On failure the cursor is closed and null is returned, so callers must check for
			// null.
			c = ExecuteRawQuery(GetListQuery(search));
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public List<UserInfo> GetListObj(String search, int limit, int offset) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor c = null;
		try {
			// The paging is appended after the ORDER BY. For example, a limit of 20 and an offset
			// of 40 return the 41st to 60th matches.
			c = ExecuteRawQuery(GetListQuery(search) + " LIMIT " + limit + " OFFSET " + offset);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					list.add(UserCursorToObj(c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		}
		// Closed here because only the built list leaves the method. A failure returns whatever
		// rows were read before it.
		cursorDeactivate(c);
		return list;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
