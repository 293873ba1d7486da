/*
 * Builds LocEventInfo beans from an XML event answer, one per element from AnswerItems.items, in
 * the constructor. Most fields are copied as raw strings. MY_SESSION_LOGIN is read as a boolean,
 * and the begin and end dates go through the local getDate, which parses them with a fixed
 * pattern. GetList then returns the built list.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getBoolean;

import com.lanleza.bean.LocEventInfo;
import com.lanleza.utility.CommonFunctions;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocEventInfoParser {

	private List<LocEventInfo> list = new ArrayList<LocEventInfo>();

	public LocEventInfoParser(String Response) {
		for (Element e : items(Response)) {
			LocEventInfo obj = new LocEventInfo();
			obj.MEETING = getValue(e, "MEETING");
			obj.TITLE = getValue(e, "TITLE");
			obj.DESCRIPTION = getValue(e, "DESCRIPTION");
			obj.ADDRESS_1 = getValue(e, "ADDRESS_1");
			obj.ADDRESS_2 = getValue(e, "ADDRESS_2");
			obj.ADDRESS_3 = getValue(e, "ADDRESS_3");
			obj.CITY = getValue(e, "CITY");
			obj.ZIP = getValue(e, "ZIP");
			obj.STATE_PROVINCE = getValue(e, "STATE_PROVINCE");
			obj.COUNTRY = getValue(e, "COUNTRY");
			obj.MEET_SOURCE = getValue(e, "MEET_SOURCE");
			obj.MEET_IMAGE = getValue(e, "MEET_IMAGE");
			// Dates are parsed here, unlike NewEventInfoParser, which reads them back from its
			// table.
			obj.BEGIN_DATE = getDate(e, "BEGIN_DATE");
			obj.END_DATE = getDate(e, "END_DATE");
			// MAX_REGISTRANTS and the two totals stay strings, so any counting with them is left
			// to the caller.
			obj.MAX_REGISTRANTS = getValue(e, "MAX_REGISTRANTS");
			obj.MY_SESSION_LOGIN = getBoolean(e, "MY_SESSION_LOGIN");
			obj.MEETING_URL = getValue(e, "MEETING_URL");
			obj.TOTAL_REGISTRANTS = getValue(e, "TOTAL_REGISTRANTS");
			obj.TOTAL_CANCELATIONS = getValue(e, "TOTAL_CANCELATIONS");
			// LATITUDE and LONGITUDE stay strings here, unlike GetMBRSWithinRadiusParser, which
			// parses them to doubles.
			obj.LATITUDE = getValue(e, "LATITUDE");
			obj.LONGITUDE = getValue(e, "LONGITUDE");
			obj.EVENT_APP_URL_ANDROID = getValue(e, "EVENT_APP_URL_ANDROID");
			obj.CATEGORY_ID = getValue(e, "CATEGORY_ID");
			obj.MOBILE_OPTIONS = getValue(e, "MOBILE_OPTIONS");
			obj.UD_FIELD1 = getValue(e, "UD_FIELD1");
			obj.UD_FIELD2 = getValue(e, "UD_FIELD2");
			obj.UD_FIELD3 = getValue(e, "UD_FIELD3");
			obj.UD_FIELD4 = getValue(e, "UD_FIELD4");
			obj.UD_FIELD5 = getValue(e, "UD_FIELD5");
			obj.UD_FIELD6 = getValue(e, "UD_FIELD6");
			obj.UD_FIELD7 = getValue(e, "UD_FIELD7");
			obj.UD_FIELD8 = getValue(e, "UD_FIELD8");
			obj.UD_FIELD9 = getValue(e, "UD_FIELD9");
			obj.UD_FIELD10 = getValue(e, "UD_FIELD10");
			list.add(obj);
		}
	}

	public List<LocEventInfo> GetList() {
		return list;
	}

	/**
	 * An empty or missing value gives null without parsing. Otherwise the text is parsed with a
	 * four-digit year, month and day, a literal T, then 24-hour time with seconds.
	 */
	private Date getDate(Element e, String Tag) {
		String Value = getValue(e, Tag);
		if (CommonFunctions.HasValue(Value))
			return CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Value);
		return null;
	}
}
