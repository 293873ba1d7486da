package com.lanleza.parser;

import com.lanleza.utility.CommonFunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

// GetSmartSync answer: <ROOT><ITEM><MODULE>key (any case)</MODULE><LAST_UPDATED>date</LAST_UPDATED><RE_DOWNLOAD_DATE>date</RE_DOWNLOAD_DATE></ITEM>...</ROOT>
public class GetSynkDate {

	private HashMap<String, String> Dates = new HashMap<String, String>();
	private HashMap<String, String> ReDownloadDates = new HashMap<String, String>();

	public GetSynkDate(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				String key = getValue(e, "MODULE").toUpperCase();
				if (CommonFunctions.HasValue(key)) {
					Dates.put(key, getValue(e, "LAST_UPDATED"));
					ReDownloadDates.put(key, getValue(e, "RE_DOWNLOAD_DATE"));
				}
			}
		} catch (Exception e) {
		}
	}

	public String GetDate(String Key) {
		String Value = Dates.get(Key.toUpperCase());
		return Value != null ? Value : "";
	}

	public String GetReDownloadDate(String Key) {
		String Value = ReDownloadDates.get(Key.toUpperCase());
		return Value != null ? Value : "";
	}

	private String getValue(Element e, String Tag) {
		NodeList n = e.getElementsByTagName(Tag);
		if (n.getLength() > 0)
			return n.item(0).getTextContent().trim();
		return "";
	}
}
