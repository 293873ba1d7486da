/*
 * Stores one event's connect options in tblUserEventConnectOptions, keyed by ID plus the current
 * event code, using the shared MainDB machinery. inisializeMainDB sets the table, the two-part key
 * and the end tag. The key and insert hooks put GetEventCode() into MEETING, so each row belongs
 * to the current event. GetDetails reads one row back through CursorToObj, and CursorToObj fills
 * only the four role flags.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.UserEventOptions;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class EventConnectInfoDB extends MainDB {

	public EventConnectInfoDB(Context ctx) {
		super(ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult",
				"ArrayOfDIS_APP_CONNECT_ALL_CONTACTS_DELTA_SPResult",
				"ERROR_MESSAGE" });
		// The default is applied only when ObjEndTag is empty, so a value set earlier is kept.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "DIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult";
		tblTable = "tblUserEventConnectOptions";
		PrimaryKey.clear();
		PrimaryKey.add("ID");
		PrimaryKey.add("MEETING");
	}

	public UserEventOptions GetDetails(String ID) {
		UserEventOptions c = null;
		Cursor cur = null;
		try {
			String Query = "select * from " + tblTable
					+ " where ID Like ? and MEETING like ?";

			// Both parameters go through LIKE, so '%' or '_' in ID act as wildcards, and only the
			// first matching row is read.
			cur = DBtracker.rawQuery(Query, new String[] { ID, GetEventCode() });
			cur.moveToFirst();
			if (cur != null && cur.getCount() > 0) {
				c = CursorToObj(cur);
			}
		} catch (Exception ex) {
			cursorDeactivate(cur);
		}
		return c;
	}

	@Override
	public void addLocalPrimaryKeyvalue() {
		// Index 1 is MEETING because it is the second key added in inisializeMainDB; reordering
		// the keys there breaks this.
		PrimaryKeyValues[1] = GetEventCode();
		super.addLocalPrimaryKeyvalue();
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		objContent.put("MEETING", GetEventCode());
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	public static UserEventOptions CursorToObj(Cursor c) {
		UserEventOptions userInfo = null;
		try {
			userInfo = new UserEventOptions();
			// If a column read throws, the object is still returned with the flags read so far.
			userInfo.ATTENDEE = getBoolean(c, "ATTENDEE");
			userInfo.SPEAKER = getBoolean(c, "SPEAKER");
			userInfo.EXHIBITOR = getBoolean(c, "EXHIBITOR");
			userInfo.STAFF = getBoolean(c, "STAFF");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "MEETING" };
	}

}
