/*
 * Configures the inherited table setup for resource-to-category links, keyed on the pair
 * RESOURCE_ID and CATEGORY_ID, so a resource can have one row per category.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * Links between the resources of the library and their categories (RESOURCE_ID, CATEGORY_ID).
 */
public class ResLibCategoriesDB extends MainDB {

	public ResLibCategoriesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RES_LIB_CATEGORIES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		// An ObjEndTag that already has a value is kept; ITEM is only the fallback.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = GetTableName();
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
		PrimaryKey.add("CATEGORY_ID");
	}

	/**
	 * Static, so the fixed name is available without an instance.
	 */
	public static String GetTableName() {
		return "ResLibCategories";
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "RESOURCE_ID", "CATEGORY_ID" };
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
