/*
 * Holder for one captured lead: QR ID, contact details, notes and receiver; all fields start
 * empty.
 */
package com.lanleza.bean;

public class LeadRetrieval {

	public String QR_ID = "";
	public String CO_ID = "";
	public String ID = "";
	public String FULL_NAME = "";
	public String COMPANY = "";
	public String FULL_ADDRESS = "";
	public String EMAIL = "";
	public String WORK_PHONE = "";
	public String NOTES = "";
	public String RECEIVER_NAME = "";
	
}
