/*
 * Parses an XML survey answer into SurveyQuestions beans in the constructor, one per element from
 * AnswerItems.items, in answer order. GetList returns that same list.
 */
package com.lanleza.parser;

import static com.lanleza.parser.AnswerItems.items;
import static com.lanleza.parser.AnswerItems.getValue;
import static com.lanleza.parser.AnswerItems.getBoolean;
import static com.lanleza.parser.AnswerItems.getInt;

import com.lanleza.bean.SurveyQuestions;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionsParser {

	private List<SurveyQuestions> list = new ArrayList<SurveyQuestions>();

	public SurveyQuestionsParser(String Response) {
		for (Element e : items(Response)) {
			SurveyQuestions obj = new SurveyQuestions();
			// QUESTION_ID is read as an int through AnswerItems.getInt, while CHOICE_ID and
			// SPEAKER_ID stay strings.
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
	}

	public List<SurveyQuestions> GetList() {
		return list;
	}
}
