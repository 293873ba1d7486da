/*
 * Holder for one exhibitor's listing: company, logo, booth, contact and social links. Status
 * starts at 0 and isEncrypted false; only CATEGORY and Notes start as empty strings, other strings
 * begin null.
 */
package com.lanleza.bean;

public class ExhibitorsList {

	public String EXB_ID;
	public int Status = 0;
	public String COMPANY;
	public String LOGO;
	public String DESCRIPTION;
	public String FLOORPLAN_NUMBER;
	public String BOOTH_NUMBER;
	public String CATEGORY = "";
	public String WORK_PHONE;
	public String FAX;
	public String EMAIL;
	public String WEBSITE;
	public String Notes = "";
	public boolean isEncrypted = false;
	public String SOURCE;
	public String FACEBOOK;
	public String TWITTER;
	public String LINKEDIN;
	public String FULLADDRESS_1;
	public String FULLADDRESS_2;
	

}
