/*
 * Holder for one resource library item: metadata, remote URL, and local download state with the
 * file path and flags for deletion, locking and newness.
 */
package com.lanleza.bean;

import java.io.File;
import java.util.Date;

public class GetResLib {
	
	public String THUMBNAIL = "";
	public Date LAST_UPDATED;
	public String TITLE = "";
	public String DESCRIPTION = "";
	public String RESOURCE_TIED_TO = "";
	public String RESOURCE_TYPE = "";
	public String RESOURCE_URL = "";
	public boolean DOWNLOADED;
	public File RESOURCE_PATH;
	public String RESOURCE_ID;
	public String FILE_SIZE;
	public boolean TO_DELETE;
	public boolean IS_LOCKED;
	public boolean ISNEW;
}
