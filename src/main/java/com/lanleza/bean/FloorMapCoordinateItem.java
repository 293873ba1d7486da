/*
 * Holder for one floor map hotspot: its map, type, color and integer LEFT, TOP, RIGHT, BOTTOM
 * bounds.
 */
package com.lanleza.bean;

public class FloorMapCoordinateItem {
	public String IMAGE_MAP_ID;
	public int Status;
	public String TYPE;
	public String MAPPING_CODE;
	public String HOTSPOT_ID;
	public String HOTSPOT_TITLE;
	public String COLOR_CODE;
	public int LEFT;
	public int TOP;
	public int RIGHT;
	public int BOTTOM;

}
