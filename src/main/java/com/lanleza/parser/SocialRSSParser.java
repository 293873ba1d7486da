/*
 * A SAX handler that collects RSS items. startElement opens an RSSItem on each item tag, and
 * characters buffers the text. endElement stores the buffered text in the open item's title,
 * description, pubDate or link, and appends the item to the list when the item tag closes.
 */
package com.lanleza.parser;

import com.lanleza.bean.RSSItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class SocialRSSParser extends DefaultHandler {

	private List<RSSItem> list = new ArrayList<RSSItem>();
	private RSSItem item = null;
	private StringBuilder Value = new StringBuilder();

	public List<RSSItem> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is reset at every start tag, so at an end tag it holds only the text that
		// came after the latest opening tag; for example, <title>News</title> gives "News".
		Value = new StringBuilder();
		// Tag names are compared ignoring case, so ITEM and Item also open an item.
		if (getName(localName, qName).equalsIgnoreCase("item"))
			item = new RSSItem();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String Name = getName(localName, qName);
		// Elements outside an item, such as a channel-level title, are ignored because no item is
		// open there.
		if (item == null)
			return;
		if (Name.equalsIgnoreCase("item")) {
			list.add(item);
			item = null;
		} else if (Name.equalsIgnoreCase("title")) {
			item.title = Value.toString().trim();
		} else if (Name.equalsIgnoreCase("description")) {
			item.description = Value.toString().trim();
		} else if (Name.equalsIgnoreCase("pubDate")) {
			item.pubdate = Value.toString().trim();
		} else if (Name.equalsIgnoreCase("link")) {
			item.link = Value.toString().trim();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so each chunk is appended to the
		// buffer rather than replacing it.
		Value.append(ch, start, length);
	}

	private String getName(String localName, String qName) {
		// Uses localName when the parser supplies one and falls back to qName when it is null or
		// empty.
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
