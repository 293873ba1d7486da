/*
 * One tweet's text, id and author fields; created_at is a Date and the rest are strings.
 */
package com.lanleza.bean;

import java.util.Date;

public class Twitter {
	public String text = "";
	public String id_str = "";
	public String name = "";
	public String from_user_name = "";
	public String profile_image_url = "";
	public Date created_at;
	public String has_user = "";
	public String at_user = "";
}
