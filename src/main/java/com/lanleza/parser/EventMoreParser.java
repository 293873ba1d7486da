package com.lanleza.parser;

import android.content.Context;

import com.lanleza.bean.EventMoreDetail;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class EventMoreParser {

	private List<EventMoreDetail> list = new ArrayList<EventMoreDetail>();

	public EventMoreParser(String Response, Context context) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				EventMoreDetail obj = new EventMoreDetail();
				obj.ID = getValue(e, "ID");
				obj.EventID = getValue(e, "EventID");
				obj.Title = getValue(e, "Title");
				obj.Image = getValue(e, "Image");
				obj.URL = getValue(e, "URL");
				obj.Contents = getValue(e, "Contents");
				obj.Type = getValue(e, "Type");
				obj.IsActive = getBoolean(e, "IsActive");
				obj.SortOrder = getInt(e, "SortOrder");
				obj.Security = getInt(e, "Security");
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<EventMoreDetail> GetList() {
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

	private int getInt(Element e, String Tag) {
		try {
			return Integer.parseInt(getValue(e, Tag));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
