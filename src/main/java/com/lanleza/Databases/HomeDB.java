package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;

/*
 * The home (dashboard module) screen settings: one row with TITLE, BCKGRND_IMAGE,
 * the main button MB_* and the buttons UDB1..UDB4.
 */
public class HomeDB extends MainDB {

	public HomeDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		// Unlike most lists, there is no TO_DELETE field and no key column. The table holds the
		// screen settings row.
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_HOME_SPResult",
				"ROOT", "ERROR_MESSAGE");

		ObjEndTag = "ITEM";
		tblTable = "Home";
		PrimaryKey.clear();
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
