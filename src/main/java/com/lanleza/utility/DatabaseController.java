/*
 * Sets the table name, exception field names, default end tag, primary key and required fields
 * that MainDB works from for tblOrganization, with Org_ID as the only key. When Org_ID is set, it
 * is added to the values passed to InsertDefaultValues and becomes the single primary key value.
 */
package com.lanleza.utility;

import android.content.ContentValues;
import android.content.Context;

import com.lanleza.Databases.MainDB;

import java.util.Arrays;

/**
 * Stores the GetOrgInfo / GetOrgDetail answers in tblOrganization (read by OrganzationController).
 */
public class DatabaseController extends MainDB {

	public String Org_ID = "";

	public DatabaseController(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ROOT", "ERROR_MESSAGE");

		// An ObjEndTag set before this runs is kept; "ITEM" is only the fallback.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "tblOrganization";
		PrimaryKey.clear();
		PrimaryKey.add("Org_ID");
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		if (CommonFunctions.HasValue(Org_ID))
			objContent.put("Org_ID", Org_ID);
		// Update-only writes, and values that already carry isSetDefault, do not get the "1"
		// default.
		if (!UpdateOnly && !objContent.containsKey("isSetDefault"))
			objContent.put("isSetDefault", "1");
	}

	@Override
	public void addLocalPrimaryKeyvalue() {
		if (CommonFunctions.HasValue(Org_ID))
			PrimaryKeyValues = new String[] { Org_ID };
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "Org_ID", "WebService_Url", "isSetDefault" };
	}
}
