/*
 * Keeps connect profiles in a single tblConnectUsers table keyed by CONNECT_ID. It maps a user ID
 * to its CONNECT_ID or CONNECT_NAME and back, lists summary columns for a set of IDs, and finds
 * the newest DATE_MODIFIED. It also builds a ConnectInfo object from a full row. Each single-value
 * lookup returns an empty string when nothing matches or the query fails, and releases its cursor
 * on both paths.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.ConnectInfo;
import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class ConnectInfoDB extends MainDB {

    public ConnectInfoDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult",
                "ArrayOfDIS_APP_CONNECT_ALL_CONTACTS_DELTA_SPResult", "ERROR_MESSAGE");

        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "DIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult";
        tblTable = "tblConnectUsers";

        PrimaryKey.clear();
        PrimaryKey.add("CONNECT_ID");
    }

    public Cursor GetDetails(String IDS) {
        Cursor c = null;
        try {
            // IDS is pasted into the IN list as is, so the caller must pass a ready
            // comma-separated list such as "3,7,12"; matching rows come back ordered by
            // CONNECT_NAME.
            String Query = "select " + tblTable +
                    ". _id,CONNECT_ID,CONNECT_NAME,ID,STATUS,PICTURE,PROFILE_DESCRIPTION,STATE_PROVINCE from "
                    + tblTable + " where ID in(" + IDS + ") ORDER BY CONNECT_NAME";
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    public String GetConnect_ID(String UserID) {
        String Value = "";
        Cursor c = null;
        try {
            // SQLite LIKE with a bound argument matches ASCII letters case-insensitively and
            // treats % and _ as wildcards; the first matching row supplies the value.
            c = DBtracker.query(tblTable, new String[]{"CONNECT_ID"}, "ID like ?",
                    new String[]{UserID}, null, null, null);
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

    public String GetConnectName(String UserID) {
        String Value = "";
        Cursor c = null;
        try {
            // Same lookup pattern as GetConnect_ID, returning CONNECT_NAME for the user ID.
            c = DBtracker.query(tblTable, new String[]{"CONNECT_NAME"}, "ID like ?",
                    new String[]{UserID}, null, null, null);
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

    public String GetID(String CONNECTID) {
        String Value = "";
        Cursor c = null;
        try {
            // The reverse lookup: finds the user ID stored for a CONNECT_ID.
            c = DBtracker.query(tblTable, new String[]{"ID"}, "CONNECT_ID like ?",
                    new String[]{CONNECTID}, null, null, null);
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

    public String GetLastModifiedDate() {
        String Value = "";
        Cursor c = null;
        try {
            // Orders by the stored text, so the first row is the latest only when DATE_MODIFIED's
            // format sorts in time order as text.
            String Query = "select DATE_MODIFIED from " + tblTable + " order by DATE_MODIFIED DESC LIMIT 1";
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
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    /**
     * Returns null when no row matches or conversion fails.
     */
    public ConnectInfo getUserFromID(String ID) {
        ConnectInfo userInfo = null;
        Cursor c = FetchFromUserID(ID);
        if (c != null) {
            try {
                if(c.getCount()>0){
                    c.moveToFirst();
                    userInfo = CursorToObj(c);
                }
            } catch (Exception e) {
            }
        }
        return userInfo;
    }

    /**
     * Fetches all columns for the user ID and moves to the first row; on failure the cursor is
     * deactivated but still returned.
     */
    public Cursor FetchFromUserID(String UserID) {
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, "ID like ?",
                    new String[]{UserID}, null, null, null);
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Builds a new ConnectInfo and fills it from the row; if a read throws partway, the object is
     * returned with only the fields read before the failure.
     */
    public static ConnectInfo CursorToObj(Cursor c) {
        ConnectInfo userInfo = null;
        try {
            userInfo = new ConnectInfo();
            userInfo.ID = getString(c, "ID");
            userInfo.STATUS = getString(c, "STATUS");
            userInfo.FIRST_NAME = getString(c, "FIRST_NAME");
            userInfo.MIDDLE_NAME = getString(c, "MIDDLE_NAME");
            userInfo.LAST_NAME = getString(c, "LAST_NAME");
            userInfo.CONNECT_NAME = getString(c, "CONNECT_NAME");
            userInfo.EMAIL = getString(c, "EMAIL");
            userInfo.PHONE_NUM = getString(c, "PHONE_NUM");
            userInfo.LINKEDIN_ID = getString(c, "LINKEDIN_ID");
            userInfo.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
            userInfo.UD_FIELD1 = getString(c, "UD_FIELD1");
            userInfo.PICTURE = getString(c, "PICTURE");
            userInfo.INTERESTS = getString(c, "INTERESTS");

            // Profile and visibility flags are read through getBoolean, not as text.
            userInfo.LIST_IN_ATTENDEE = getBoolean(c, "LIST_IN_ATTENDEE");
            userInfo.SUPPRESS_PHONE = getBoolean(c, "SUPPRESS_PHONE");
            userInfo.ATTENDEE_CONNECT = getBoolean(c, "ATTENDEE_CONNECT");
            userInfo.EXHIBITORS_CONNECT = getBoolean(c, "EXHIBITORS_CONNECT");
            userInfo.LIST_IN_MBR_DIRECTORY = getBoolean(c, "LIST_IN_MBR_DIRECTORY");
            userInfo.ALLOW_MBRS_TO_CONNECT = getBoolean(c, "ALLOW_MBRS_TO_CONNECT");
            userInfo.PROFILE_DESCRIPTION = getString(c, "PROFILE_DESCRIPTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public void SetRequiredFields() {

    }
}
