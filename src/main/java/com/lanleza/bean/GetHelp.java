/*
 * Holder for a help entry with name, logo, URL, content and active flag.
 */
package com.lanleza.bean;

public class GetHelp {
	
	public String HELP_ID = "";
	public String HELP_NAME = "";
	public String HELP_LOGO;
	public String HELP_URL = "";
	public String HELP_CONTENT;
	public boolean IS_ACTIVE;

}
