/*
 * Plain holder for one attendee record; string fields start as empty strings and CONNECT_ID as 0,
 * so a fresh instance has no null fields.
 */
package com.lanleza.bean;

public class Attendees {

	public String ID = "";
	public String FIRST_NAME = "";
    public String LAST_NAME = "";
    public String FULL_NAME = "";
    public String COMPANY = "";
    public String EMAIL = "";
    public String PHONE = "";
    public int CONNECT_ID = 0;
    public String STATUS = "";
    public String TITLE = "";
    public String CITY = "";
    public String STATE_PROVINCE = "";
	
}
