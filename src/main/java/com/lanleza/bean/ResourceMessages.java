/*
 * A resource code paired with its text; both start empty.
 */
package com.lanleza.bean;

public class ResourceMessages {
	public String RESOURCE_CODE = "";
	public String RESOURCE_TEXT = "";
}
