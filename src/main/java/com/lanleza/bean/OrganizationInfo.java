/*
 * Plain record of an organization's name, description, logo, contact data and web service URL;
 * every field starts empty instead of null.
 */
package com.lanleza.bean;

public class OrganizationInfo {
	public String Org_Name = "";
	public String Org_Description = "";
	public String Org_Logo = "";
	public String Org_Address = "";
	public String Org_Phone = "";
	public String Org_Fax = "";
	public String Org_Email = "";
	public String Org_Website = "";
	public String WebService_Url = "";
	public String ANDROID_ACKNOLEDGEMENT = "";
}
