/*
 * A category and subcategory pair, each with an int id.
 */
package com.lanleza.bean;

public class ValidationDropDown {
	public int CATEGORY_ID;
	public String CATEGORY = "";
	public int SUBCATEGORY_ID;
	public String SUBCATEGORY = "";
}
