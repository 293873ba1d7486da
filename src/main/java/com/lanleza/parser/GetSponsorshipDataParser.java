package com.lanleza.parser;

import com.lanleza.bean.GetSponsorshipData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class GetSponsorshipDataParser {

	private List<GetSponsorshipData> list = new ArrayList<GetSponsorshipData>();

	public GetSponsorshipDataParser(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				GetSponsorshipData obj = new GetSponsorshipData();
				obj.IMAGE_ID = getValue(e, "IMAGE_ID");
				obj.IMAGE_NAME = getValue(e, "IMAGE_NAME");
				obj.IMAGE_TYPE = getValue(e, "IMAGE_TYPE");
				obj.TYPE = getValue(e, "TYPE");
				obj.IMAGE_LINK = getValue(e, "IMAGE_LINK");
				obj.IMAGE_ORDER = getValue(e, "IMAGE_ORDER");
				obj.IMAGE_PATH = getValue(e, "IMAGE_PATH");
				obj.IMAGE_TABLET_PATH = getValue(e, "IMAGE_TABLET_PATH");
				obj.TABLET_IMAGE_TYPE = getValue(e, "TABLET_IMAGE_TYPE");
				obj.IMAGE_DESCRIPTION = getValue(e, "IMAGE_DESCRIPTION");
				obj.IS_FIXED = getBoolean(e, "IS_FIXED");
				obj.LOCATOR_ENABLED = getBoolean(e, "LOCATOR_ENABLED");
				obj.IMAGE_ENABLED = getBoolean(e, "IMAGE_ENABLED");
				obj.IS_NATIVE = getBoolean(e, "IS_NATIVE");
				obj.OVERRIDEN = getBoolean(e, "OVERRIDEN");
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<GetSponsorshipData> GetList() {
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
