package com.lanleza.parser;

import com.lanleza.bean.SurveyQuestions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SurveyQuestionsParser {

	private List<SurveyQuestions> list = new ArrayList<SurveyQuestions>();

	public SurveyQuestionsParser(String Response) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(Response.trim())));
			NodeList items = doc.getElementsByTagName("ITEM");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				SurveyQuestions obj = new SurveyQuestions();
				obj.QUESTION_ID = getInt(e, "QUESTION_ID");
				obj.QUESTION = getValue(e, "QUESTION");
				obj.QUESTION_TYPE = getValue(e, "QUESTION_TYPE");
				obj.MANDATORY = getBoolean(e, "MANDATORY");
				obj.CHOICE_EXISTS = getBoolean(e, "CHOICE_EXISTS");
				obj.CHOICE = getValue(e, "CHOICE");
				obj.CHOICE_ID = getValue(e, "CHOICE_ID");
				obj.REPEAT_FOR_SPEAKERS = getBoolean(e, "REPEAT_FOR_SPEAKERS");
				obj.SPEAKER_ID = getValue(e, "SPEAKER_ID");
				obj.SPEAKER_NAME = getValue(e, "SPEAKER_NAME");
				obj.CORRECT_CHOICE = getValue(e, "CORRECT_CHOICE");
				list.add(obj);
			}
		} catch (Exception e) {
		}
	}

	public List<SurveyQuestions> GetList() {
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
