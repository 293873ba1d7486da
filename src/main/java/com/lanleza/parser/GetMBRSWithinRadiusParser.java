/*
 * Parses an XML member answer into UserInfo beans. The constructor walks each element from
 * AnswerItems.items, copies its child values into a new bean and appends it, in answer order, so
 * all the parsing happens once up front. GetList only hands back the filled list.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getInt;

import com.lanleza.bean.UserInfo;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class GetMBRSWithinRadiusParser {

	private List<UserInfo> list = new ArrayList<UserInfo>();

	public GetMBRSWithinRadiusParser(String Response) {
		for (Element e : items(Response)) {
			UserInfo obj = new UserInfo();
			obj.ID = getValue(e, "ID");
			obj.FIRST_NAME = getValue(e, "FIRST_NAME");
			obj.LAST_NAME = getValue(e, "LAST_NAME");
			obj.FULL_NAME = getValue(e, "FULL_NAME");
			obj.COMPANY = getValue(e, "COMPANY");
			obj.ADDRESS_1 = getValue(e, "ADDRESS_1");
			obj.ADDRESS_2 = getValue(e, "ADDRESS_2");
			obj.CITY = getValue(e, "CITY");
			obj.STATE_PROVINCE = getValue(e, "STATE_PROVINCE");
			obj.ZIP = getValue(e, "ZIP");
			obj.COUNTRY = getValue(e, "COUNTRY");
			obj.EMAIL = getValue(e, "EMAIL");
			obj.WEBSITE = getValue(e, "WEBSITE");
			obj.FAX = getValue(e, "FAX");
			obj.WORK_PHONE = getValue(e, "WORK_PHONE");
			// Coordinates and distance go through the local getDouble, so a non-numeric value
			// becomes 0.0 instead of stopping the loop.
			obj.LATITUDE = getDouble(e, "LATITUDE");
			obj.LONGITUDE = getDouble(e, "LONGITUDE");
			obj.DISPLAY_PIN = getValue(e, "DISPLAY_PIN");
			obj.DISTANCE = getDouble(e, "DISTANCE");
			obj.CATEGORY = getValue(e, "CATEGORY");
			obj.CATEGORY_NO = getInt(e, "CATEGORY_NO");
			list.add(obj);
		}
	}

	/**
	 * Returns the parser's own list, not a copy, so a caller's changes are seen by later calls.
	 */
	public List<UserInfo> GetList() {
		return list;
	}

	/**
	 * Example: "12.5" gives 12.5, and "abc" gives 0.0.
	 */
	private double getDouble(Element e, String Tag) {
		try {
			return Double.parseDouble(getValue(e, Tag));
		} catch (NumberFormatException ex) {
			return 0.0;
		}
	}
}
