/*
 * Stores home-screen header items in a Dashboard table keyed by ITEM_TYPE and ITEM_NUMBER
 * together. It returns the enabled items of one type in numeric order.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

public class DashboardDB extends MainDB {

    public DashboardDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays
                .asList("ArrayOfDIS_APP_GET_HOME_HEADER_DETAIL_SPResult",
                        "ROOT", "ERROR_MESSAGE");

        // Unlike the other tables here, ITEM is assigned even when an end tag is already set.
        ObjEndTag = "ITEM";
        tblTable = "Dashboard";
        PrimaryKey.clear();
        PrimaryKey.add("ITEM_TYPE");
        PrimaryKey.add("ITEM_NUMBER");
    }

    public Cursor FetchItems(String ITEM_TYPE) {
        Cursor c = null;
        try {
            // An item is enabled when ITEM_ENABLED is 'true' or 1; the CAST sorts numbers
            // numerically, so "10" comes after "9" rather than after "1". The result is null if
            // the query itself throws.
            c = DBtracker.query(tblTable, null, "ITEM_TYPE like ?"
                            + " AND (ITEM_ENABLED like 'true' OR ITEM_ENABLED = 1)", new String[]{ITEM_TYPE},
                    null, null, "CAST(ITEM_NUMBER as integer)");
            c.moveToFirst();
        } catch (Exception e) {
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

    @Override
    public void SetRequiredFields() {

    }

}
