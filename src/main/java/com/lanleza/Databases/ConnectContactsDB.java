/*
 * Holds the signed-in user's contacts in a per-user table keyed by ID. It returns the marked
 * contacts whose name contains a search term, sorted by name.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

public class ConnectContactsDB extends MainDB {

    public ConnectContactsDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList(
                "ArrayOfDIS_APP_CONNECT_MY_CONTACTSResult", "ROOT");

        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        // Each user gets a separate table, for example MyContacts_55 for user 55.
        tblTable = "MyContacts_" + GetUserID();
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

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"FULL_NAME", "PICTURE"};
    }

    public Cursor getAllContactsList(String search) {
        String s = CommonFunctions.convertStringToLowerCase(search);
        // escape quotes so the search term stays inside the SQL literal
        if (s != null)
            s = s.replace("'", "''");
        Cursor c = null;
        try {
            // A row counts as a contact when IS_MYCONTACT is 'true' in any letter case or '1';
            // rows with an empty FULL_NAME are skipped, and results sort by lower-cased name.
            String Query = "SELECT *,LOWER(FULL_NAME) AS sortcolumn FROM " + tblTable
                    + " WHERE FULL_NAME != ''" +
                    " AND (LOWER(IS_MYCONTACT) like 'true' OR LOWER(IS_MYCONTACT) = '1') AND LOWER(FULL_NAME)" + " like '%" + s + "%'"
                    + " ORDER BY LOWER(FULL_NAME)";
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }
}
