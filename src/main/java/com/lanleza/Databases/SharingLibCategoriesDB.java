/*
 * Configures the inherited table setup for library categories keyed by CATEGORY_ID, and maps every
 * row into a list of ValidationDropDown entries.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.ValidationDropDown;
import com.lanleza.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * The resource library categories (CATEGORY_ID, CATEGORY) offered in the category filter.
 */
public class SharingLibCategoriesDB extends MainDB {

	public SharingLibCategoriesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RES_CATEGORIES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "SharingLibCategories";
		PrimaryKey.clear();
		PrimaryKey.add("CATEGORY_ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "CATEGORY_ID", "CATEGORY" };
	}

	public List<ValidationDropDown> getCategoryDropdownList() {
		List<ValidationDropDown> list = new ArrayList<ValidationDropDown>();
		Cursor c = null;
		try {
			// All rows, sorted by lower-cased name so that case does not split the order, e.g.
			// apple sorts before Banana.
			c = DBtracker.query(tblTable, null, null, null, null, null, "LOWER(CATEGORY)");
			// An empty table or a failed query yields an empty list rather than null, and the
			// cursor is closed either way.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ValidationDropDown obj = new ValidationDropDown();
					obj.CATEGORY_ID = getInt(c, "CATEGORY_ID");
					obj.CATEGORY = getString(c, "CATEGORY");
					list.add(obj);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return list;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
