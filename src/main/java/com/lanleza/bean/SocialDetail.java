/*
 * Serializable social media entry: id, name, logo, URL and RSS count, all strings that start
 * empty.
 */
package com.lanleza.bean;

import java.io.Serializable;

public class SocialDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String MEDIA_ID = "";
	public String MEDIA_NAME = "";
	public String MEDIA_LOGO = "";
	public String MEDIA_URL = "";
	public String RSS_COUNT = "";
}
