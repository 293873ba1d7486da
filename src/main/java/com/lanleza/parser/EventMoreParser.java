/*
 * Builds EventMoreDetail entries from a web-service answer during construction, one per ITEM
 * element in document order; GetList returns that list. IsActive is true for "true" in any case or
 * for "1". SortOrder and Security become 0 when they are missing or not numbers. A null or
 * unparsable answer gives an empty list.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getBoolean;
import static com.lanleza.parser.AnswerItems.getInt;

import android.content.Context;

import com.lanleza.bean.EventMoreDetail;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class EventMoreParser {

	private List<EventMoreDetail> list = new ArrayList<EventMoreDetail>();

	public EventMoreParser(String Response, Context context) {
		for (Element e : items(Response)) {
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
	}

	public List<EventMoreDetail> GetList() {
		return list;
	}
}
