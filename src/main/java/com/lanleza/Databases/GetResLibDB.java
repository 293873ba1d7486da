/*
 * Queries the ResourceLibrary table, which is keyed by RESOURCE_ID, for the resource library
 * screen. GetResources builds one SQL statement from the search text, the tab, the category and
 * sub-category and the sort, and returns a cursor positioned on the first row. cursorToObj turns a
 * row into a GetResLib and derives the local download file from the resource URL.
 * deleteDownloadedFiles removes those files and records the change through ManageUserResDB so the
 * per-member state can later be uploaded.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.GetResLib;
import com.lanleza.utility.CommonFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * The resources of the resource library, read together with the user's favourite / downloaded
 * state (ManageUserResDB) and filtered by the category links (ResLibCategoriesDB, ResLibSubCategoriesDB).
 */
public class GetResLibDB extends MainDB {

	// tabs, sort types and sort direction of ResourceLibActivity
	private static final int favouriteTab = 2, downloadedTab = 3;
	/**
	 * byResourceType and byDESC both equal 1, but they are compared with different parameters
	 * (SortByType and SortBy), so the two do not clash.
	 */
	private static final int byTitle = 0, byResourceType = 1, byDESC = 1;

	public GetResLibDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		// Response element names that are not treated as data fields of the ITEM records.
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RES_LIB_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "ResourceLibrary";
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "RESOURCE_ID", "TITLE", "DESCRIPTION", "RESOURCE_TYPE", "RESOURCE_URL",
				"LAST_UPDATED" };
	}

	public Cursor GetResources(String Search, int Tab, int Category, int SubCategory, int SortByType, int SortBy) {
		Cursor c = null;
		try {
			String s = CommonFunctions.convertStringToLowerCase(Search);
			// escape quotes so the search term stays inside the SQL literal
			if (s == null)
				s = "";
			s = s.replace("'", "''");

			String Query, FAVOURITE, DOWNLOADED;
			// The favourite and downloaded state comes from the current member's
			// ManageUserResources rows through a left join. Resources with no such row get NULL in
			// those columns, and the favourite and downloaded filters exclude NULL.
			if (Table_exists(ManageUserResDB.GetTableName())) {
				FAVOURITE = "M.FAVOURITE";
				DOWNLOADED = "M.DOWNLOADED";
				Query = "select R.*, M.FAVOURITE, M.DOWNLOADED from " + tblTable + " R left join (select * from "
						+ ManageUserResDB.GetTableName() + " where MEMBER_ID = '" + GetUserID().replace("'", "''")
						+ "') M on R.RESOURCE_ID = M.RESOURCE_ID";
			} else {
				// Without the member table, FAVOURITE and DOWNLOADED become the literal 'false',
				// so the favourite and downloaded tabs return no rows.
				FAVOURITE = "'false'";
				DOWNLOADED = "'false'";
				Query = "select R.*, 'false' as FAVOURITE, 'false' as DOWNLOADED from " + tblTable + " R";
			}

			// An empty search becomes like '%%', which matches every row whose TITLE or
			// DESCRIPTION is not NULL.
			Query += " where (LOWER(R.TITLE) like '%" + s + "%' OR LOWER(R.DESCRIPTION) like '%" + s + "%')";

			if (Tab == favouriteTab)
				Query += " and (LOWER(" + FAVOURITE + ") like 'true' OR " + FAVOURITE + " = '1')";
			else if (Tab == downloadedTab)
				Query += " and (LOWER(" + DOWNLOADED + ") like 'true' OR " + DOWNLOADED + " = '1')";

			// -1 means no filter. Otherwise a resource is kept only when it appears in the
			// category link table with that ID.
			if (Category != -1)
				Query += " and R.RESOURCE_ID in (select RESOURCE_ID from " + ResLibCategoriesDB.GetTableName()
						+ " where CATEGORY_ID = '" + Category + "')";
			if (SubCategory != -1)
				Query += " and R.RESOURCE_ID in (select RESOURCE_ID from " + ResLibSubCategoriesDB.GetTableName()
						+ " where SUBCATEGORY_ID = '" + SubCategory + "')";

			String Direction = SortBy == byDESC ? " DESC" : " ASC";
			// Any SortByType other than 0 or 1 sorts by the LAST_UPDATED date. The second and
			// third orders use the lowercase title as a tiebreaker.
			if (SortByType == byTitle)
				Query += " order by LOWER(R.TITLE)" + Direction;
			else if (SortByType == byResourceType)
				Query += " order by LOWER(R.RESOURCE_TYPE)" + Direction + ", LOWER(R.TITLE)";
			else
				Query += " order by datetime(R.LAST_UPDATED)" + Direction + ", LOWER(R.TITLE)";

			c = ExecuteRawQuery(Query);
			// On an empty result moveToFirst returns false and the caller still gets the cursor,
			// which has a count of 0.
			c.moveToFirst();
		} catch (Exception e) {
			// Any failure closes whatever cursor exists and returns null, so callers must check
			// for null.
			cursorDeactivate(c);
			c = null;
		}
		return c;
	}

	public GetResLib cursorToObj(Cursor c) {
		GetResLib obj = new GetResLib();
		obj.RESOURCE_ID = getString(c, "RESOURCE_ID");
		obj.THUMBNAIL = getString(c, "THUMBNAIL");
		obj.LAST_UPDATED = getDate(c, "LAST_UPDATED");
		obj.TITLE = getString(c, "TITLE");
		obj.DESCRIPTION = getString(c, "DESCRIPTION");
		obj.RESOURCE_TIED_TO = getString(c, "RESOURCE_TIED_TO");
		obj.RESOURCE_TYPE = getString(c, "RESOURCE_TYPE");
		obj.RESOURCE_URL = getString(c, "RESOURCE_URL");
		obj.FILE_SIZE = getString(c, "FILE_SIZE");
		obj.IS_LOCKED = getBoolean(c, "IS_LOCKED");
		obj.ISNEW = getBoolean(c, "ISNEW");
		// DOWNLOADED is read from the joined column of GetResources, so the cursor should come
		// from that query.
		obj.DOWNLOADED = getBoolean(c, "DOWNLOADED");
		obj.RESOURCE_PATH = GetResourceFile(obj.RESOURCE_ID, obj.RESOURCE_URL);
		return obj;
	}

	// the local file a resource is downloaded to
	private File GetResourceFile(String RESOURCE_ID, String RESOURCE_URL) {
		// Example: for "files/a.pdf?v=2" the name is "a.pdf", giving "ResLib_12_a.pdf" for
		// resource 12. The ID prefix keeps equal file names of different resources apart.
		String fileName = RESOURCE_URL.substring(RESOURCE_URL.lastIndexOf("/") + 1);
		if (fileName.contains("?"))
			fileName = fileName.substring(0, fileName.indexOf("?"));
		return CommonFunctions.GetCatcheFilePathWithoutUpdate("ResLib_" + RESOURCE_ID + "_" + fileName, context);
	}

	public String GetLastUplodedDate() {
		// "1900-01-01" is returned when the table is empty, has no dated rows, or the query fails.
		String Value = "1900-01-01";
		Cursor c = null;
		try {
			c = ExecuteRawQuery("select LAST_UPDATED from " + tblTable
					+ " where LAST_UPDATED != '' order by datetime(LAST_UPDATED) DESC LIMIT 1");
			if (c != null && c.moveToFirst() && CommonFunctions.HasValue(c.getString(0)))
				Value = c.getString(0);
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Value;
	}

	// deletes the downloaded files of the resources of the cursor, or of the comma separated IDs,
	// and marks them not downloaded
	public void deleteDownloadedFiles(Cursor c, String IDs) {
		List<String> ResourceIDs = new ArrayList<String>();
		try {
			// A cursor takes precedence over the IDs string and is closed here, so the caller must
			// not use it afterwards.
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						ResourceIDs.add(getString(c, "RESOURCE_ID"));
					} while (c.moveToNext());
				}
				cursorDeactivate(c);
			} else if (CommonFunctions.HasValue(IDs)) {
				// Example: "4, 7" gives the IDs "4" and "7".
				for (String ID : IDs.split(","))
					ResourceIDs.add(ID.trim());
			}

			ManageUserResDB mdb = new ManageUserResDB(context);
			for (String ID : ResourceIDs) {
				// The URL is read from this table because the file name is built from it. A
				// resource with no row here has no file to delete.
				Cursor cur = FetchFromID(ID);
				if (cur != null && cur.moveToFirst()) {
					File f = GetResourceFile(ID, getString(cur, "RESOURCE_URL"));
					if (f.exists())
						f.delete();
				}
				cursorDeactivate(cur);
				// Both statuses are written even when no file was found. isDownloadedChange marks
				// the row for the next upload of the member's changes.
				mdb.updateStatus(ID, false, "DOWNLOADED");
				mdb.updateStatus(ID, true, "isDownloadedChange");
			}
			// The helper is opened once for all IDs and closed after the loop.
			mdb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
