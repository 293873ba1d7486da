/*
 * Configures the inherited table setup for library sub categories keyed by SUBCATEGORY_ID. It maps
 * rows into ValidationDropDown entries that carry both the sub category and its parent category,
 * optionally narrowed to one category.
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
 * The resource library sub categories (SUBCATEGORY_ID, SUBCATEGORY) with their category
 * (CATEGORY_ID, CATEGORY), offered in the category filter.
 */
public class SharingLibSubCategoriesDB extends MainDB {

	public SharingLibSubCategoriesDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RES_SUBCATEGORIES_SPResult",
				"ROOT", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "SharingLibSubCategories";
		PrimaryKey.clear();
		PrimaryKey.add("SUBCATEGORY_ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "SUBCATEGORY_ID", "SUBCATEGORY", "CATEGORY_ID", "CATEGORY" };
	}

	// sub categories of the category, or all of them when no category (-1) is chosen
	public List<ValidationDropDown> getSubCategoryDropdownList(int CATEGORY_ID) {
		List<ValidationDropDown> list = new ArrayList<ValidationDropDown>();
		Cursor c = null;
		try {
			// The id is passed as a bound argument rather than spliced into the SQL; both branches
			// sort by lower-cased sub category name.
			if (CATEGORY_ID == -1)
				c = DBtracker.query(tblTable, null, null, null, null, null, "LOWER(SUBCATEGORY)");
			else
				c = DBtracker.query(tblTable, null, "CATEGORY_ID = ?", new String[] { String.valueOf(CATEGORY_ID) },
						null, null, "LOWER(SUBCATEGORY)");
			// No match or a failed query yields an empty list rather than null, and the cursor is
			// closed either way.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ValidationDropDown obj = new ValidationDropDown();
					// Each entry also carries its parent CATEGORY_ID and CATEGORY, so all-category
					// results can still be grouped by parent.
					obj.SUBCATEGORY_ID = getInt(c, "SUBCATEGORY_ID");
					obj.SUBCATEGORY = getString(c, "SUBCATEGORY");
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
