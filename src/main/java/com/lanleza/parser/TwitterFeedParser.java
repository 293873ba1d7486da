/*
 * Extracts the Twitter JSON text from a feed answer. Text that already starts with { or [ is kept
 * as it is; otherwise it is parsed as XML and the root element's whole text content is taken.
 */
package com.lanleza.parser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

// The Twitter feed answer is XML whose text is the Twitter JSON, e.g. <ROOT><RESPONSE>{"statuses":[...]}</RESPONSE></ROOT>
public class TwitterFeedParser {

	private String Content = "";

	public TwitterFeedParser(String Response) {
		try {
			String Text = Response.trim();
			if (Text.startsWith("{") || Text.startsWith("[")) {
				Content = Text;
			} else {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(Text)));
				// getTextContent joins the text of all descendant nodes, which yields the JSON
				// inside the wrapping XML.
				Content = doc.getDocumentElement().getTextContent().trim();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stays an empty string when the answer is null or cannot be parsed.
	 */
	public String getContent() {
		return Content;
	}
}
