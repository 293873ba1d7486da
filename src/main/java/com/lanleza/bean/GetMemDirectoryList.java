/*
 * Serializable holder for one member directory entry: names, title, company, member type,
 * addresses, phones, category, services and status. Every field is a String starting null.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class GetMemDirectoryList implements Serializable {
	
	/**
	 * Declared so the serialization version is fixed rather than computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public String ID;
	public String FIRST_NAME;
	public String LAST_NAME;
	public String CO_ID;
	public String FULL_NAME;
	public String TITLE;
	public String COMPANY;
	public String MEMBER_TYPE;
	public String DESIGNATION;
	public String ADDRESS_1;
	public String ADDRESS_2;
	public String EMAIL;
	public String CITY;
	public String STATE_PROVINCE;
	public String FAX;
	public String ZIP;
	public String COUNTRY;
	public String HOME_PHONE;
	public String WORK_PHONE;
	public String CATEGORY;
	public String MIDDLE_NAME;
	public String CATEGORY_SERVICES;
	public String SERVICE_DESCRIPTION;
	public String STATUS;

}
