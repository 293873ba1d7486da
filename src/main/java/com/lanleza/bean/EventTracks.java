/*
 * Holder tying a track to a session; every field starts empty.
 */
package com.lanleza.bean;

public class EventTracks {

	public String TRACK_ID = "";
	public String SESSION = "";
	public String TRACK_TITLE = "";
	public String SORT = "";
	
}
