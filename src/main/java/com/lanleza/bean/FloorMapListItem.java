/*
 * Serializable holder for one floor map entry: map ID, linked item type and code, title, image
 * path and description.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class FloorMapListItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String IMAGE_MAP_ID;
	public String ITEM_TYPE;
	public String ITEM_CODE;
	public String MAP_TITLE;
	public String IMAGE_PATH;
	public String DESCRIPTION;

}
