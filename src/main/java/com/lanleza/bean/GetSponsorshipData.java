/*
 * Serializable holder for one sponsorship image: name, type, link, order, default and tablet
 * paths, description and display flags. Only IMAGE_LINK starts as an empty string; IMAGE_ORDER is
 * a String, so sorting by it is textual unless parsed.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class GetSponsorshipData implements Serializable{

	private static final long serialVersionUID = 1L;
	public String IMAGE_ID;
	public String IMAGE_NAME;
	public String IMAGE_TYPE;
	public String TYPE;
	public String IMAGE_LINK = "";
	public String IMAGE_ORDER;
	public String IMAGE_PATH;
	public String IMAGE_TABLET_PATH;
	public String TABLET_IMAGE_TYPE;
	public String IMAGE_DESCRIPTION;
	public boolean IS_FIXED;
	public boolean LOCATOR_ENABLED;
	public boolean IMAGE_ENABLED;
	public boolean IS_NATIVE;
	public boolean OVERRIDEN;

}
