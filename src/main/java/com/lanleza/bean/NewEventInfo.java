/*
 * Serializable record of one event's details, location, contact data, image and link fields, dates
 * and registration and poll state. String fields start empty, except LATITUDE, LONGITUDE and
 * SORT_EXBS, which start null like the Date fields.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class NewEventInfo implements Serializable {

	/**
	 * Changing this value stops instances serialized earlier from being read back.
	 */
	private static final long serialVersionUID = 1L;
	public String MEETING_CODE = "";
	public String MEET_TYPE = "";
	public String TITLE = "";
	public String DESCRIPTION = "";
	public String ADDRESS_1 = "";
	public String ADDRESS_2 = "";
	public String ADDRESS_3 = "";
	public String CITY = "";
	public String STATE_PROVINCE = "";
	public String ZIP = "";
	public String COUNTRY = "";
	public String EMAIL = "";
	public String PHONE = "";
	public String WEBSITE = "";
	public String MEET_IMAGE = "";
	public String MEETING_URL = "";
	public String FULL_BANNER_PORT = "";
	public String EVENT_APP_URL_ANDROID = "";
	public String LATITUDE;
	public String LONGITUDE;
	public String SORT_EXBS;
	public String UD_FIELD2 = "";
	public String UD_FIELD5 = "";
	public Date BEGIN_DATE;
	public Date END_DATE;
	public Date REG_DATE;
	public boolean FEATURED_EVENT;
	public boolean IS_PAST;
	public boolean IS_REG;
	public boolean POLL_COMPLETED;
	public int POLL_SURVEY_ID;
}
