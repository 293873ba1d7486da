/*
 * Holder for a handout tied to a session or exhibitor, with type, title, content and access flags.
 */
package com.lanleza.bean;

public class Handout {

	public String HANDOUT_ID;
	public String SESSION_OR_EXB;
	public String HANDOUT_TYPE;
	public String TITLE;
	public String HANDOUT;
	public boolean REG_REQUIRED;
	public boolean REG_REQUIRED_SES;
	public boolean ADDL_SECURITY;
}
