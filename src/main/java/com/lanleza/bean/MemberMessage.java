/*
 * Holder for one message sent to a member, with title, text, meeting, dates, alert type and read
 * flag.
 */
package com.lanleza.bean;

import java.util.Date;

public class MemberMessage {

	public String MESSAGE_ID;
	public String MEMBER_ID;
	public String MESSAGE_TITLE;
	public String MESSAGE_TEXT;
	public String MEETING;
	public Date SENT_DATE;
	public Date LAST_UPDATED;
	public String ALERT_TYPE;
	public boolean isRead;
}
