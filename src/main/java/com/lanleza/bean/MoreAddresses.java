/*
 * Holder for an extra address linked to a module and product code, with location name, category
 * and active flag. ADDRESS_1 and ADDRESS_2 start null; the other strings start empty.
 */
package com.lanleza.bean;

public class MoreAddresses {
	public String ADDRESS_ID = "";
	public String MODULE = "";
	public String PRODUCT_CODE = "";
	public String ADDRESS_1;
	public String ADDRESS_2;
	public String ADDRESS_3 = "";
	public String CITY = "";
	public String STATE_PROVINCE = "";
	public String ZIP = "";
	public String COUNTRY = "";
	public boolean IsActive;
	public String LOCATION_NAME = "";
	public String CATEGORY = "";

}
