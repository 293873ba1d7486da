/*
 * Serializable holder for an event's details: title, description, address, image, begin and end
 * dates, registration counts, URLs, coordinates and ten user-defined fields. Counts and
 * coordinates such as MAX_REGISTRANTS, TOTAL_REGISTRANTS, LATITUDE and LONGITUDE are Strings and
 * need parsing before arithmetic. Address fields start empty, while DESCRIPTION, MEET_IMAGE, the
 * dates and the UD fields begin null.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class LocEventInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String MEETING = "";
	public String TITLE = "";
	public String DESCRIPTION;
	public String ADDRESS_1 = "";
	public String ADDRESS_2 = "";
	public String ADDRESS_3 = "";
	public String CITY = "";
	public String ZIP = "";
	public String STATE_PROVINCE = "";
	public String COUNTRY = "";
	public String MEET_SOURCE = "";
	public String MEET_IMAGE;
	public Date BEGIN_DATE;
	public Date END_DATE;
	public String MAX_REGISTRANTS = "";
	public boolean MY_SESSION_LOGIN;
	public String MEETING_URL;
	public String TOTAL_REGISTRANTS;
	public String TOTAL_CANCELATIONS;
	public String LATITUDE;
	public String LONGITUDE;
	public String EVENT_APP_URL_ANDROID;
	public String CATEGORY_ID;
	public String MOBILE_OPTIONS;
	public String UD_FIELD1;
	public String UD_FIELD2;
	public String UD_FIELD3;
	public String UD_FIELD4;
	public String UD_FIELD5;
	public String UD_FIELD6;
	public String UD_FIELD7;
	public String UD_FIELD8;
	public String UD_FIELD9;
	public String UD_FIELD10;
}
