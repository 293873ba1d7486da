/*
 * Holder linking a speaker to a session, sub-session and meeting, with contact details.
 */
package com.lanleza.bean;

public class EventSubSessionsSpeakerDetails
{
	public String SESSION;
	public String SUBSESSION;
	public String MEETING;
	public String SPEAKER_ID;
	public String FULL_NAME;
	public String EMAIL;
	public String PHONE;
}
