/*
 * Turns a web-service answer into Attendees objects, one per ITEM element in document order, by
 * reading each field by its tag name. All the work happens in the constructor, and GetList returns
 * that same list. A null or unparsable answer gives an empty list; a missing tag gives an empty
 * string, and a missing or non-numeric CONNECT_ID gives 0.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getInt;

import com.lanleza.bean.Attendees;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class AttendeesParser {

	private List<Attendees> list = new ArrayList<Attendees>();

	public AttendeesParser(String Response) {
		for (Element e : items(Response)) {
			Attendees obj = new Attendees();
			obj.ID = getValue(e, "ID");
			obj.FIRST_NAME = getValue(e, "FIRST_NAME");
			obj.LAST_NAME = getValue(e, "LAST_NAME");
			obj.FULL_NAME = getValue(e, "FULL_NAME");
			obj.COMPANY = getValue(e, "COMPANY");
			obj.EMAIL = getValue(e, "EMAIL");
			obj.PHONE = getValue(e, "PHONE");
			obj.STATUS = getValue(e, "STATUS");
			obj.TITLE = getValue(e, "TITLE");
			obj.CITY = getValue(e, "CITY");
			obj.STATE_PROVINCE = getValue(e, "STATE_PROVINCE");
			obj.CONNECT_ID = getInt(e, "CONNECT_ID");
			list.add(obj);
		}
	}

	public List<Attendees> GetList() {
		return list;
	}
}
