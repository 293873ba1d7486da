/*
 * Configures the inherited table setup for resource-to-subcategory links, keyed on the pair
 * RESOURCE_ID and SUBCATEGORY_ID, so a resource can have one row per sub category.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import com.lanleza.utility.CommonFunctions;

import java.util.Arrays;

/*
 * Links between the resources of the library and their sub categories (RESOURCE_ID, SUBCATEGORY_ID).
 */
public class ResLibSubCategoriesDB extends MainDB {

	public ResLibSubCategoriesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RES_LIB_SUBCATEGORIES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		// An ObjEndTag that already has a value is kept; ITEM is only the fallback.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = GetTableName();
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
		PrimaryKey.add("SUBCATEGORY_ID");
	}

	/**
	 * Static, so the fixed name is available without an instance.
	 */
	public static String GetTableName() {
		return "ResLibSubCategories";
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "RESOURCE_ID", "SUBCATEGORY_ID" };
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
