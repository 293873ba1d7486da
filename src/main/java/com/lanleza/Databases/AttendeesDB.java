/*
 * Stores one event's attendee list in a local table whose name comes from the event code. Rows are
 * keyed by ID. Two name searches return cursors positioned on their first row, and ID lookups are
 * turned into Attendees objects. Table, key and response names are set in inisializeMainDB, and
 * the queries depend on them.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.Attendees;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class AttendeesDB extends MainDB {

    public AttendeesDB(Context c) {
        super(c);
    }

    @Override
    public void inisializeMainDB() {
        // Response element names handed to MainDB as ExceptionFields for the three attendee result
        // sets, plus ROOT and ERROR_MESSAGE.
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_ATTENDEES_SPResult",
                "ArrayOfDIS_APP_GET_EVENT_MORE_ATTENDEES_SPResult",
                "ArrayOfDIS_APP_GET_INVITED_ATTENDEES_SPResult", "ROOT",
                "ERROR_MESSAGE");
        // ITEM is only a default, so an end tag that is already set is kept.
        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        // Hyphens and spaces are stripped from the event code; for example, event code "AB-12 X"
        // gives table Attendees_AB12X.
        tblTable = "Attendees_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        // Clearing first keeps ID as the single key even if initialisation runs more than once.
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

    public Cursor Search(String Search) {
        String s = CommonFunctions.convertStringToLowerCase(Search);
        // escape quotes so the search term stays inside the SQL literal
        if (s != null)
            s = s.replace("'", "''");
        // When there is no search text the where clause stays null and every attendee is returned.
        String whereQuery = null;
        if (CommonFunctions.HasValue(s)) {
            // Matches the term against first name, last name, "first last", "last first" and
            // FULL_NAME; for example, "ann sm" matches Ann Smith only through the "first last"
            // combination.
            whereQuery = "LOWER(FIRST_NAME) LIKE '%" + s + "%' OR LOWER(LAST_NAME) LIKE '%" + s
                    + "%' OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE '%" + s
                    + "%' OR LOWER(LAST_NAME|| ' ' ||FIRST_NAME) LIKE '%" + s + "%'" +
                    " OR LOWER(FULL_NAME) LIKE '%" + s + "%'";
        }

        Cursor c = null;
        try {
            // Adds a lower-cased copy of the first SORT_ATTENDEES column as sortcolumn beside all
            // stored columns, and orders rows by the full sorting order.
            c = DBtracker.query(tblTable, new String[]{"*",
                            "LOWER(" + getSortingOrder("SORT_ATTENDEES", true) + ") as sortcolumn"},
                    whereQuery, null, null, null, getSortingOrder("SORT_ATTENDEES", false));
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    public Cursor SearchForInvite(String search) {
        String s = CommonFunctions.convertStringToLowerCase(search);
        // escape quotes so the search term stays inside the SQL literal
        if (s != null)
            s = s.replace("'", "''");
        Cursor c = null;
        try {
            // Same name match as Search but on FULL_NAME only, leaving out rows whose ID is '0'
            // and the signed-in user's own row.
            c = DBtracker.query(tblTable, new String[]{"*"},
                    "LOWER(FULL_NAME) like '%" + s + "%' and ID != '0' and ID !='" + GetUserID() + "'", null,
                    null, null, getSortingOrder("SORT_ATTENDEES", false));
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    @Override
    public void SetRequiredFields() {

    }

    /**
     * Never returns null: a missing ID or a failed query yields an empty Attendees, and the cursor
     * is released on every path.
     */
    public Attendees GetAttendee(String ID) {
        Attendees attendees = new Attendees();
        Cursor c = null;
        try {
            c = FetchFromID(ID);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                attendees = cursorToObj(c);
            }
        } catch (Exception e) {

        }
        cursorDeactivate(c);
        return attendees;
    }

    /**
     * Reads ten named columns from the cursor's current row; the caller must position the cursor
     * first.
     */
    public static Attendees cursorToObj(Cursor cursor) {
        Attendees attendees = new Attendees();
        attendees.LAST_NAME = getString(cursor, "LAST_NAME");
        attendees.FIRST_NAME = getString(cursor, "FIRST_NAME");
        attendees.FULL_NAME = getString(cursor, "FULL_NAME");
        attendees.ID = getString(cursor, "ID");
        attendees.TITLE = getString(cursor, "TITLE");
        attendees.COMPANY = getString(cursor, "COMPANY");
        attendees.EMAIL = getString(cursor, "EMAIL");
        attendees.PHONE = getString(cursor, "PHONE");
        attendees.CITY = getString(cursor, "CITY");
        attendees.STATE_PROVINCE = getString(cursor, "STATE_PROVINCE");
        return attendees;
    }

}
