/*
 * Turns an XML sponsorship answer into GetSponsorshipData beans in the constructor. Each element
 * from AnswerItems.items becomes one bean, in answer order: text fields are copied through
 * getValue and flags through getBoolean. GetList returns that list itself, not a copy.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getBoolean;

import com.lanleza.bean.GetSponsorshipData;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class GetSponsorshipDataParser {

	private List<GetSponsorshipData> list = new ArrayList<GetSponsorshipData>();

	public GetSponsorshipDataParser(String Response) {
		for (Element e : items(Response)) {
			GetSponsorshipData obj = new GetSponsorshipData();
			obj.IMAGE_ID = getValue(e, "IMAGE_ID");
			obj.IMAGE_NAME = getValue(e, "IMAGE_NAME");
			obj.IMAGE_TYPE = getValue(e, "IMAGE_TYPE");
			obj.TYPE = getValue(e, "TYPE");
			obj.IMAGE_LINK = getValue(e, "IMAGE_LINK");
			// IMAGE_ORDER is kept as the raw string; nothing here parses it as a number or sorts
			// by it.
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
	}

	public List<GetSponsorshipData> GetList() {
		return list;
	}
}
