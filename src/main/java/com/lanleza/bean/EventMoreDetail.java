/*
 * Serializable holder for one event detail entry with title, type, image, URL, contents, activity
 * flag and sort order.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class EventMoreDetail implements Serializable{

	private static final long serialVersionUID = 1L;
	public String ID = "";
	public String EventID = "";
	public String Image = "";
	public String Title = "";
	public String URL = "";
	public String Contents = "";
	public String Type = "";
	/**
	 * Defaults to -1 until a resource is assigned, as the three-argument constructor does.
	 */
	public int ImageResource = -1;
	public boolean IsActive;
	public int SortOrder;
	public int Security = 1;
	
	public EventMoreDetail() {
		
	}

    public EventMoreDetail(String title, String type, int imageResource) {
    	
    	Title = title;
    	Type = type;
    	ImageResource = imageResource;
    }
}
