/*
 * Serializable holder for a member found near a location: contact and address fields, coordinates
 * and a distance. LATITUDE and LONGITUDE are Strings, so they must be parsed before any
 * arithmetic, while DISTANCE is already a double.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class GetMBRSWithinRadius implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String ID;
	public String FIRST_NAME;
	public String LAST_NAME;
	public String FULL_NAME;
	public String COMPANY;
	public String ADDRESS_1;
	public String ADDRESS_2;
	public String CITY;
	public String STATE_PROVINCE;
	public String ZIP;
	public String COUNTRY;
	public String EMAIL;
	public String WEBSITE;
	public String FAX;
	public String WORK_PHONE;
	public String LATITUDE;
	public String LONGITUDE;
	public String DISPLAY_PIN;
	public double DISTANCE;
	public String CATEGORY;
	public int CATEGORY_NO;
	

}
