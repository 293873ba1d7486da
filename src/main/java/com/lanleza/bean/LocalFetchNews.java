/*
 * Serializable holder for one locally coded news article with publish flag, date range, creation
 * and update times, body and video path.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class LocalFetchNews implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String NewsID;
	public String LocalCode;
	public String Title;
	public String List_Desc; 
	public String Article;
	public String Author;
	public Date StartDate;
	public Date EndDate;
	public Date CreatedDate;
	public Date LastUpdateDate;
	public boolean IsPublished;
	public String VideoPath;
	

}
