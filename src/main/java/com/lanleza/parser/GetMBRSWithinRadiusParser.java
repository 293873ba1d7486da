package com.lanleza.parser;

import com.lanleza.bean.UserInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class GetMBRSWithinRadiusParser {

	private List<UserInfo> list = new ArrayList<UserInfo>();

	public GetMBRSWithinRadiusParser(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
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
				obj.LATITUDE = getDouble(e, "LATITUDE");
				obj.LONGITUDE = getDouble(e, "LONGITUDE");
				obj.DISPLAY_PIN = getValue(e, "DISPLAY_PIN");
				obj.DISTANCE = getDouble(e, "DISTANCE");
				obj.CATEGORY = getValue(e, "CATEGORY");
				obj.CATEGORY_NO = getInt(e, "CATEGORY_NO");
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<UserInfo> GetList() {
		return list;
	}

	private String getValue(Element e, String Tag) {
		NodeList n = e.getElementsByTagName(Tag);
		if (n.getLength() > 0)
			return n.item(0).getTextContent().trim();
		return "";
	}

	private double getDouble(Element e, String Tag) {
		try {
			return Double.parseDouble(getValue(e, Tag));
		} catch (NumberFormatException ex) {
			return 0.0;
		}
	}

	private int getInt(Element e, String Tag) {
		try {
			return Integer.parseInt(getValue(e, Tag));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
