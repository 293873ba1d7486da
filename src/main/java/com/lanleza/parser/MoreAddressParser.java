package com.lanleza.parser;

import com.lanleza.bean.MoreAddresses;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class MoreAddressParser {

	private List<MoreAddresses> list = new ArrayList<MoreAddresses>();

	public MoreAddressParser(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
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
				obj.IsActive = getBoolean(e, "IsActive");
				obj.LOCATION_NAME = getValue(e, "LOCATION_NAME");
				obj.CATEGORY = getValue(e, "CATEGORY");
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<MoreAddresses> GetList() {
		return list;
	}

	private String getValue(Element e, String Tag) {
		NodeList n = e.getElementsByTagName(Tag);
		if (n.getLength() > 0)
			return n.item(0).getTextContent().trim();
		return "";
	}

	private boolean getBoolean(Element e, String Tag) {
		String Value = getValue(e, Tag);
		return Value.equalsIgnoreCase("true") || Value.equals("1");
	}
}
