/*
 * Queues QR scans in one table with no primary key. Insert stamps each scan with the logged-in
 * user as SCANNER_ID and the current event as ITEM_CODE. GetCount and getQRScanned read back the
 * user's scans of one module, and Delete and DeleteLoggedInQRCode remove them. Delete identifies a
 * scan by QR_TEXT, MODULE, GMT_DATE and SUB_CODE together.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.UserQrCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * QR codes scanned by the user and not yet accepted by the server (kept for a later sync).
 */
public class UserScanedQRCode extends MainDB {

	public UserScanedQRCode(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "UserScanedQRCode";
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "QR_TEXT", "MODULE", "GMT_DATE", "SUB_CODE", "SCANNER_ID", "ITEM_CODE" };
	}

	public void Insert(String QR_TEXT, String MODULE, String GMT_DATE, String SUB_CODE) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("QR_TEXT", QR_TEXT);
			objContent.put("MODULE", MODULE);
			objContent.put("GMT_DATE", GMT_DATE);
			objContent.put("SUB_CODE", SUB_CODE);
			objContent.put("SCANNER_ID", GetUserID());
			objContent.put("ITEM_CODE", GetEventCode());
			// Nothing stops duplicates, so the same code scanned twice at the same GMT_DATE gives
			// two rows, and Delete then removes both.
			DBtracker.insert(tblTable, null, objContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Delete(String QR_TEXT, String MODULE, String GMT_DATE, String SUB_CODE) {
		try {
			// IFNULL turns a stored null SUB_CODE into '' and a null argument is sent as '', so a
			// scan saved without SUB_CODE can still be matched.
			DBtracker.delete(tblTable, "QR_TEXT=? and MODULE=? and GMT_DATE=? and IFNULL(SUB_CODE,'')=?",
					new String[] { QR_TEXT, MODULE, GMT_DATE, SUB_CODE == null ? "" : SUB_CODE });
		} catch (Exception e) {
		}
	}

	// the scans of this module made by the logged in user
	public void DeleteLoggedInQRCode(String MODULE) {
		try {
			// Unlike Delete, this drops every scan of the module by the current user at once,
			// whatever their ITEM_CODE.
			DBtracker.delete(tblTable, "MODULE=? and SCANNER_ID=?", new String[] { MODULE, GetUserID() });
		} catch (Exception e) {
		}
	}

	public int GetCount(String MODULE) {
		int Count = 0;
		Cursor c = null;
		try {
			// Counts in SQL instead of loading rows; 0 when there are none or the query fails.
			c = DBtracker.query(tblTable, new String[] { "count(*)" }, "MODULE=? and SCANNER_ID=?",
					new String[] { MODULE, GetUserID() }, null, null, null);
			if (c != null && c.moveToFirst())
				Count = c.getInt(0);
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Count;
	}

	public List<UserQrCodes> getQRScanned(String MODULE) {
		List<UserQrCodes> list = new ArrayList<UserQrCodes>();
		Cursor c = null;
		try {
			// Oldest scan first by datetime(GMT_DATE); other users' scans are not returned, and an
			// empty list means none or a failed query.
			c = DBtracker.query(tblTable, null, "MODULE=? and SCANNER_ID=?",
					new String[] { MODULE, GetUserID() }, null, null, "datetime(GMT_DATE)");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					UserQrCodes obj = new UserQrCodes();
					obj.QR_TEXT = getString(c, "QR_TEXT");
					obj.Module = getString(c, "MODULE");
					obj.GMT_DATE = getString(c, "GMT_DATE");
					obj.SUB_CODE = getString(c, "SUB_CODE");
					obj.SCANNER_ID = getString(c, "SCANNER_ID");
					obj.ITEM_CODE = getString(c, "ITEM_CODE");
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
