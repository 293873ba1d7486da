/*
 * Plain holder for a user's connect profile: name, contact details, picture, interests and
 * visibility flags. Only ID and STATE_PROVINCE start as empty strings; every other String begins
 * null and each boolean false, so readers see null until values are set.
 */
package com.lanleza.bean;

public class ConnectInfo {

	public String ID = "";
	public String FIRST_NAME;
	public String STATUS;
	public boolean ALLOW_MBRS_TO_CONNECT;
	public String CONNECT_NAME;
	public boolean ATTENDEE_CONNECT;
	public boolean EXHIBITORS_CONNECT;
	public boolean LIST_IN_ATTENDEE;
	public String MIDDLE_NAME;
	public String LAST_NAME;
	public String PHONE_NUM;
	public String PICTURE;
	public boolean LIST_IN_MBR_DIRECTORY;
	public String LINKEDIN_ID;
	public boolean SUPPRESS_PHONE;
	public String INTERESTS;
	public String STATE_PROVINCE = "";
	public String PROFILE_DESCRIPTION;
	public String EMAIL;
    public String UD_FIELD1;

}
