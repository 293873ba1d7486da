/*
 * Serializable holder for one event session: identity, title and description, location, start and
 * end times, pricing, registration and evaluation flags, and ten badge flags. Only TITLE,
 * EXT_REG_ID, ROOM_NUMBER, ABSTRACT and Notes start as empty strings; the other String and Date
 * fields begin null.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class EventSessions implements Serializable{

	/**
	 * Declared explicitly so the version Java serialization checks is fixed rather than computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public String SESSION;
	public String TITLE = "";
	public String DESCRIPTION ;
	public String LOCATION;
	public Date BEGIN_DATE_TIME;
	public Date END_DATE_TIME;
	public String EXT_REG_ID = "";
	public String ROOM_NUMBER = "";
	public boolean CREATOR = false;
	public boolean REG_REQUIRED = false; 
	public boolean REG_REQUIRED_SES = false; 
	public String FLOORPLAN_NUMBER;
	public String SOURCE;
	public String ABSTRACT = "";
	/**
	 * QUANTITY and UNIT_PRICE are doubles, so amounts carry binary floating-point rounding.
	 */
	public double QUANTITY;
	public double UNIT_PRICE;
	public String Notes = "";
	public boolean isInMySession;
	public boolean isLocalyCreated;
	public boolean isEncrypted = false;
	public boolean COMPLIMENTARY;
	public int SESSION_EVALUATION;
	public boolean CONFIGURABLE;
	public boolean MERGETO_SESSION;
	public boolean IS_DEFAULT;
	public boolean HANDOUT_ICON;
	public boolean EVALUATION_COMPLETED;
	public boolean POLL_COMPLETED;
	public boolean EVALUATION_ENABLED;
	public boolean BADGE1 ;
	public boolean BADGE2 ;
	public boolean BADGE3 ;
	public boolean BADGE4 ;
	public boolean BADGE5 ;
	public boolean BADGE6 ;
	public boolean BADGE7 ;
	public boolean BADGE8 ;
	public boolean BADGE9 ;
	public boolean BADGE10 ;
	public int POLL_SURVEY_ID;
	public String EVALUATION_URL;
	public String UD_FIELD1;
}
