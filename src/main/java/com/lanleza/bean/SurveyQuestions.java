/*
 * Serializable survey question with its type, choices, choice ids, correct choice and speaker
 * fields, flags for mandatory questions and for questions repeated per speaker, and an Answer
 * string.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class SurveyQuestions implements Serializable {

	private static final long serialVersionUID = 1L;
	public int QUESTION_ID;
	public String QUESTION = "";
	public String QUESTION_TYPE = "";
	public String CHOICE = "";
	public String CHOICE_ID = "";
	public String CORRECT_CHOICE = "";
	public String SPEAKER_ID = "";
	public String SPEAKER_NAME = "";
	public boolean MANDATORY;
	public boolean REPEAT_FOR_SPEAKERS;
	public boolean CHOICE_EXISTS;
	public String Answer = "";
}
