/*
 * Holder for a contact entry with name, picture, status and request date.
 */
package com.lanleza.bean;

import java.util.Date;

public class ContactItem {

	public String ID = "";
	public String CONNECT_NAME = "";
	public String PICTURE = "";
	public String Status;
	public Date REQUEST_DATE;
	
	public ContactItem() {
		
    }
    
    /**
     * Sets only CONNECT_NAME; the other fields keep their defaults.
     */
    public ContactItem(String Name) {
    	
    	CONNECT_NAME = Name;
    }

}
