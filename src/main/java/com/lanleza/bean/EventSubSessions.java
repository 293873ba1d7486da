/*
 * Holder for a sub-session under a session and meeting, with times, location, abstract and floor
 * map number. Only SESSION, SUBSESSION and TITLE have accessors; the rest are read and written as
 * public fields, all starting null.
 */
package com.lanleza.bean;

import java.util.Date;

public class EventSubSessions
{
	public String SESSION;
	public String SUBSESSION;
	public String MEETING;
	public String TITLE;
	public String DESCRIPTION;
	public String MOBILE_OPTIONS;
	public String LOCATION;
	public Date BEGIN_DATE_TIME;
	public Date END_DATE_TIME;
	public String ABSTRACT;
	public String FLOORMAP_NUMBER;
	/**
	 * Boxed Double starts null, and auto-unboxing it before a value is set throws
	 * NullPointerException.
	 */
	public Double UD_FIELD4;

	public String getSession()
	{
		return SESSION;
	}

	public void setSession(String session)
	{
		SESSION = session;
	}

	public String getSubSession() {
		return SUBSESSION;
	}

	public void setSubSession(String subSession) {
		SUBSESSION = subSession;
	}

	public String getTitle() {
		return TITLE;
	}

	public void setTitle(String title) {
		TITLE = title;
	}

}
