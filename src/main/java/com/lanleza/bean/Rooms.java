/*
 * Room number, location and floor map, with availability and appointment time ranges that start as
 * null.
 */
package com.lanleza.bean;

import java.util.Date;

public class Rooms {
	public String ROOM_NUMBER = "";
	public String ROOM_LOCATION = "";
	public String FLOORMAP_NUMBER = "";
	public Date AVAIL_START;
	public Date AVAIL_END;
	public Date APPOINT_START;
	public Date APPOINT_END;
}
