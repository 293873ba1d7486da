/*
 * One RSS item's fields; the publish date is kept as a string.
 */
package com.lanleza.bean;

public class RSSItem {
	public String title = "";
	public String description = "";
	public String pubdate = "";
	public String link = "";
}
