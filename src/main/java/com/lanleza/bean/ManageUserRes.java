/*
 * Holder for a member's state on one resource: download, favourite and last update.
 */
package com.lanleza.bean;

import java.util.Date;

public class ManageUserRes {

	public int MEMBER_ID;
	public int RESOURCE_ID;
	public int ITEM_ID;
	public Date LAST_UPDATED;
	public boolean DOWNLOADED;
	public boolean FAVOURITE;
}
