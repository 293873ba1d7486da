/*
 * Reads sponsors from a per-event table named "EventSponsor_" plus the event code with hyphens and
 * spaces removed, keyed by EXB_ID. getCategoryList returns the category headers. A caller passes
 * each header's SORT_ORDER to getLogoList to get that group's logos. Both map rows through
 * cursorToSpeaker, whose flag chooses whether category or logo fields are filled.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.EventSponsors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSponsorDB extends MainDB {

	public EventSponsorDB(Context ctx) {
		super(ctx);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] { "TO_DELETE", "ROOT",
				"ERROR_MESSAGE" });
		// For example, event code "AB-12 X" gives table EventSponsor_AB12X.
		tblTable = "EventSponsor_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("EXB_ID");
		ObjEndTag = "ITEM";
	}

	public List<EventSponsors> getCategoryList() {
		List<EventSponsors> categoryList = new ArrayList<EventSponsors> ();
		// DISTINCT applies to all four columns, so one category with two colors yields two
		// entries. CAST makes the order numeric, which puts "10" after "2".
		Cursor c = ExecuteRawQuery("select DISTINCT SORT_ORDER, CATEGORY, CATEGORY_TEXT_COLOR, CATEGORY_TEXT_SIZE from "+tblTable+" WHERE CATEGORY != '' ORDER BY CAST(SORT_ORDER AS INT) ASC");
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                categoryList.add(cursorToSpeaker(c,true));
            } while (c.moveToNext());
        }
        return categoryList;
	}
	
	public List<EventSponsors> getLogoList(int sortOrder) {
		List<EventSponsors> logoList = new ArrayList<EventSponsors> ();
		// The int is concatenated straight into the SQL, and rows with an empty LOGO are skipped.
		Cursor c = ExecuteRawQuery("select * from "+tblTable+" where SORT_ORDER="+sortOrder+" AND LOGO != '' ORDER BY COMPANY ASC");
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                logoList.add(cursorToSpeaker(c,false));
            } while (c.moveToNext());
        }
        return logoList;
	}
	
	/**
	 * true fills only the category fields and false fills only the logo fields. Exceptions are
	 * swallowed, so a partly filled object can come back.
	 */
	public EventSponsors cursorToSpeaker(Cursor c, boolean isCategoryList) {
		EventSponsors sponsor = null;
		try {
            sponsor = new EventSponsors();
            if (isCategoryList) {
    			sponsor.CATEGORY = getString(c, "CATEGORY");
    			sponsor.SORT_ORDER = getInt(c, "SORT_ORDER");
    			sponsor.CATEGORY_TEXT_COLOR = getString(c,"CATEGORY_TEXT_COLOR");
    			sponsor.CATEGORY_TEXT_SIZE = getInt(c,"CATEGORY_TEXT_SIZE");
            } else {
            	sponsor.LOGO = getString(c,"LOGO");
            	sponsor.LOGO_SIZE = getInt(c, "LOGO_SIZE");
            	sponsor.WEBSITE = getString(c,"WEBSITE");
            	sponsor.COMPANY = getString(c,"COMPANY");
            }
		} catch (Exception e) {
		}
		return sponsor;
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
