package com.lanleza.parser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

// The ITEM elements of a web-service answer <ROOT><ITEM>...</ITEM>...</ROOT> and their field values.
class AnswerItems {

	// none on a null or unparsable answer
	static List<Element> items(String Response) {
		List<Element> list = new ArrayList<Element>();
		try {
			// ITEM elements are matched at any depth, in document order. On a parse failure
			// nothing is added.
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim()))).getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++)
				list.add((Element) items.item(i));
		} catch (Exception e) {
		}
		return list;
	}

	// trimmed text of the first Tag inside e, "" when there is none
	static String getValue(Element e, String Tag) {
		// The Tag is searched at any depth inside e, so a nested element of that name can be the
		// one found.
		NodeList n = e.getElementsByTagName(Tag);
		if (n.getLength() > 0)
			return n.item(0).getTextContent().trim();
		return "";
	}

	// "true" in any case or "1"
	static boolean getBoolean(Element e, String Tag) {
		String Value = getValue(e, Tag);
		return Value.equalsIgnoreCase("true") || Value.equals("1");
	}

	// 0 when missing or not a number
	static int getInt(Element e, String Tag) {
		try {
			// Values outside int range also give 0.
			return Integer.parseInt(getValue(e, Tag));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
