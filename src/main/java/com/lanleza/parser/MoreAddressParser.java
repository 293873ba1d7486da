/*
 * Parses an XML answer of extra addresses into MoreAddresses beans in the constructor, one per
 * element from AnswerItems.items, in answer order. GetList returns that same list.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getBoolean;

import com.lanleza.bean.MoreAddresses;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class MoreAddressParser {

	private List<MoreAddresses> list = new ArrayList<MoreAddresses>();

	public MoreAddressParser(String Response) {
		for (Element e : items(Response)) {
			MoreAddresses obj = new MoreAddresses();
			obj.ADDRESS_ID = getValue(e, "ADDRESS_ID");
			obj.MODULE = getValue(e, "MODULE");
			obj.PRODUCT_CODE = getValue(e, "PRODUCT_CODE");
			obj.ADDRESS_1 = getValue(e, "ADDRESS_1");
			obj.ADDRESS_2 = getValue(e, "ADDRESS_2");
			obj.ADDRESS_3 = getValue(e, "ADDRESS_3");
			obj.CITY = getValue(e, "CITY");
			obj.STATE_PROVINCE = getValue(e, "STATE_PROVINCE");
			obj.ZIP = getValue(e, "ZIP");
			obj.COUNTRY = getValue(e, "COUNTRY");
			// Tag names are passed exactly as written, so IsActive keeps its mixed case while the
			// other tags are upper case.
			obj.IsActive = getBoolean(e, "IsActive");
			obj.LOCATION_NAME = getValue(e, "LOCATION_NAME");
			obj.CATEGORY = getValue(e, "CATEGORY");
			list.add(obj);
		}
	}

	public List<MoreAddresses> GetList() {
		return list;
	}
}
