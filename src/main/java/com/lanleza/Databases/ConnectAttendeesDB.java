/*
 * Keeps a per-event, per-user table of attendees the user can connect with, keyed by ID. It offers
 * a name-or-company search, a lookup of the newest LAST_UPDATED value and an ID-to-name lookup. It
 * also has an invite search that leaves out the placeholder ID '0' and the user's own row. The
 * table name depends on both the event code and the signed-in user, so each user and event gets
 * separate rows.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class ConnectAttendeesDB extends MainDB {

    public ConnectAttendeesDB(Context c) {

        super(c);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_ATTENDEES_SPResult", "ROOT",
                "ERROR_MESSAGE");

        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        // For example, event code "AB-12" and user 55 give EventAttendees_AB12_55.
        tblTable = "EventAttendees_"
                + GetEventCode().replaceAll("-", "").replaceAll(" ", "") + "_"
                + GetUserID();
        PrimaryKey.clear();
        PrimaryKey.add("ID");

    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    public Cursor Search(String search, boolean FetchZeroID) {
        String s = CommonFunctions.convertStringToLowerCase(search);
        // escape quotes so the search term stays inside the SQL literal
        if (s != null)
            s = s.replace("'", "''");
        Cursor c = null;
        try {
            // Keeps only rows with a non-empty FULL_NAME whose name or company contains the term;
            // sortcolumn is the lower-cased first SORT_ATTENDEES column.
            String Query = "SELECT *,LOWER(" + getFirstSortColumn("SORT_ATTENDEES")
                    + ") as sortcolumn FROM " + tblTable
                    + " WHERE FULL_NAME != ''" +
                    " AND (LOWER(FULL_NAME)" + " like '%" + s + "%' OR LOWER(COMPANY)" + " like '%" + s + "%')"
                    + " ORDER BY " + getSortingOrder("SORT_ATTENDEES", false);
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    public String GetLastModifiedDate() {
        // Returned as is when the table is empty or the query fails.
        String Value = "1900-01-01";
        Cursor c = null;
        try {
            // datetime() makes rows sort by time value rather than by raw text, and LIMIT 1 keeps
            // only the newest.
            String Query = "select LAST_UPDATED from " + tblTable + " order by datetime(LAST_UPDATED) DESC LIMIT 1";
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

    @Override
    public void SetRequiredFields() {
        // Sets FULL_NAME and PICTURE as this table's ReqFilds.
        ReqFilds = new String[]{"FULL_NAME", "PICTURE"};
    }

    /**
     * Returns an empty string when the ID has no row; the cursor is released whether or not
     * reading it threw.
     */
    public String GetConnectName(String ID) {
        String Name = "";
        Cursor c = FetchFromID(ID);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Name = getString(c, "FULL_NAME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursorDeactivate(c);
        return Name;
    }

    public Cursor SearchForInvite(String search) {
        String s = CommonFunctions.convertStringToLowerCase(search);
        // escape quotes so the search term stays inside the SQL literal
        if (s != null)
            s = s.replace("'", "''");
        Cursor c = null;
        try {
            // Excludes the placeholder ID '0' and the signed-in user so they are not offered as
            // invitees.
            c = DBtracker.query(tblTable, new String[]{"*"},
                    "LOWER(FULL_NAME) like '%" + s + "%' and ID != '0' and ID !='" + GetUserID() + "'", null,
                    null, null, getSortingOrder("SORT_ATTENDEES", false));
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

}
