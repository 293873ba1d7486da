/*
 * Keeps the logged-in user's connect requests in a per-user table keyed by the other member's ID
 * and answers queries about them. InsertDefaultValues and addLocalPrimaryKeyvalue share RowID, so
 * for each row the first must run before the second. Local changes go through SaveRequest, which
 * updates a member's row or inserts it when none exists, and through UpdateStatus. Methods
 * returning a cursor leave closing it to the caller; the count and date methods close their own.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * Connect requests of the logged in user, one row per other member (ID),
 * with the member's list fields, SENDERID, RECEIVERID and REQUEST_STATUS
 * (S/P = pending, A = accepted, R/D = rejected, B = blocked).
 */
public class RequestsDB extends MainDB {

	/**
	 * Other member's ID for the row being handled, written by InsertDefaultValues and read by
	 * addLocalPrimaryKeyvalue.
	 */
	private String RowID = "";

	public RequestsDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_GET_REQS_SPResult",
				"ROOT", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";

		tblTable = "ConnectRequests_" + GetUserID();
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "ID", "USERID", "SENDERID", "RECEIVERID",
				"REQUEST_STATUS", "MEETING", "LAST_UPDATED", "FULL_NAME",
				"PICTURE" };
	}

	// the row belongs to the other member of the request
	@Override
	public void InsertDefaultValues(ContentValues obj) {
		String SENDERID = obj.getAsString("SENDERID");
		// If the user sent the request, the other member is the receiver; e.g. SENDERID U1 with
		// user U1 picks RECEIVERID. Otherwise it is the sender, and a missing SENDERID leaves
		// RowID null.
		if (SENDERID != null && SENDERID.equalsIgnoreCase(GetUserID()))
			RowID = obj.getAsString("RECEIVERID");
		else
			RowID = SENDERID;
		obj.put("ID", RowID);
		obj.put("USERID", RowID);
	}

	@Override
	public void addLocalPrimaryKeyvalue() {
		// Puts RowID into the first key slot, which matches ID, the only key column set in
		// inisializeMainDB, before the base class handles the key.
		PrimaryKeyValues[0] = RowID;
		super.addLocalPrimaryKeyvalue();
	}

	/**
	 * Matches statuses by their first letter, so any value starting with S or P counts as pending.
	 */
	private static final String PendingQuery = "(REQUEST_STATUS like 'S%' OR REQUEST_STATUS like 'P%')";

	public Cursor GetStatus(String ID) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "ID=?", new String[] { ID },
					null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	// pending request received from this member
	public Cursor GetRequests(String ID) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "ID=? AND RECEIVERID=? AND "
					+ PendingQuery, new String[] { ID, GetUserID() }, null,
					null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	// pending requests sent by (isSent) or received by the user
	public Cursor GetRequests(boolean isSent, String search) {
		String s = CommonFunctions.convertStringToLowerCase(search);
		if (s == null)
			s = "";
		s = s.replace("'", "''");
		Cursor c = null;
		try {
			// The user is matched in SENDERID for sent requests and in RECEIVERID for received
			// ones; results sort by lower-cased name, which is also returned as sortcolumn.
			String Query = "SELECT *,LOWER(FULL_NAME) AS sortcolumn FROM "
					+ tblTable + " WHERE " + PendingQuery + " AND "
					+ (isSent ? "SENDERID" : "RECEIVERID") + " = '"
					+ GetUserID() + "' AND LOWER(FULL_NAME) like '%" + s
					+ "%' ORDER BY LOWER(FULL_NAME)";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public int GetRequestCount() {
		int Count = 0;
		Cursor c = null;
		try {
			// Counts only pending requests that the user received.
			c = ExecuteRawQuery("select count(*) from " + tblTable
					+ " where RECEIVERID = '" + GetUserID() + "' AND "
					+ PendingQuery);
			if (c != null && c.moveToFirst())
				Count = c.getInt(0);
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Count;
	}

	public String GetLastModifiedDate() {
		String Value = "";
		Cursor c = null;
		try {
			// Newest LAST_UPDATED among rows that have one, or the empty string when there is none
			// or the query fails.
			String Query = "select LAST_UPDATED from " + tblTable
					+ " where LAST_UPDATED != '' order by datetime(LAST_UPDATED) DESC LIMIT 1";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return Value;
	}

	// rows stored only locally (never confirmed by the server) or without member
	public void DeleteNullRecords() {
		try {
			DBtracker.delete(tblTable, "ID is null OR ID = '' OR LAST_UPDATED is null OR LAST_UPDATED = ''", null);
		} catch (Exception e) {
		}
	}

	public void SendRequest(String ID, String Status) {
		// The user is the sender and the member the receiver; no MEETING is written, so an
		// existing value is kept on update.
		SaveRequest(ID, GetUserID(), ID, Status, null);
	}

	public void ReceiveRequest(String ID, String Status, String MEETING) {
		// The member is the sender and the user the receiver; MEETING is stored only when not
		// null.
		SaveRequest(ID, ID, GetUserID(), Status, MEETING);
	}

	private void SaveRequest(String ID, String SENDERID, String RECEIVERID,
			String Status, String MEETING) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("ID", ID);
			objContent.put("USERID", ID);
			objContent.put("SENDERID", SENDERID);
			objContent.put("RECEIVERID", RECEIVERID);
			objContent.put("REQUEST_STATUS", Status);
			if (MEETING != null)
				objContent.put("MEETING", MEETING);
			// Update first and insert only when no row has this ID, so repeated calls for a member
			// keep a single row.
			if (DBtracker.update(tblTable, objContent, "ID=?", new String[] { ID }) < 1)
				DBtracker.insert(tblTable, null, objContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void UpdateStatus(String ID, String Status) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("REQUEST_STATUS", Status);
			// Changes only REQUEST_STATUS; an ID with no row is left without one.
			DBtracker.update(tblTable, objContent, "ID=?", new String[] { ID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
