/*
 * Configures a rules table per game rather than per event. The table is named GameRules_ plus the
 * current game ID, and the primary key list is cleared and left empty.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;

public class GameRulesDB extends MainDB {

    public GameRulesDB(Context c) {
        super(c);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_GAME_RULES_SPResult",
                "ROOT", "ERROR_MESSAGE");
        ObjEndTag = "ITEM";
        // The game ID is used as is, without the hyphen and space stripping the event tables
        // apply.
        tblTable = "GameRules_" + GetGameID();
        PrimaryKey.clear();

    }

    @Override
    public void SetRequiredFields() {

    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

}
