package com.lanleza.parser;

import com.lanleza.bean.Attendees;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class AttendeesParser {

	private List<Attendees> list = new ArrayList<Attendees>();

	public AttendeesParser(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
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
				try {
					obj.CONNECT_ID = Integer.parseInt(getValue(e, "CONNECT_ID"));
				} catch (NumberFormatException ex) {
				}
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<Attendees> GetList() {
		return list;
	}

	private String getValue(Element e, String Tag) {
		NodeList n = e.getElementsByTagName(Tag);
		if (n.getLength() > 0)
			return n.item(0).getTextContent().trim();
		return "";
	}
}
