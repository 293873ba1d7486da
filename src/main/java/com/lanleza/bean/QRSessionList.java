/*
 * Serializable session entry: a name, with begin and end times that start as null.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class QRSessionList implements Serializable {

	private static final long serialVersionUID = 1L;
	public String NAME = "";
	public Date BEGIN_DATE_TIME;
	public Date END_DATE_TIME;
}
