/*
 * Four role flags of a user for an event, all false at first.
 */
package com.lanleza.bean;

public class UserEventOptions {
	public boolean ATTENDEE;
	public boolean SPEAKER;
	public boolean EXHIBITOR;
	public boolean STAFF;
}
