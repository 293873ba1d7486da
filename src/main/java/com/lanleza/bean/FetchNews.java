/*
 * Serializable holder for one news article with its active date range, body, summary, media paths
 * and related IDs.
 */
package com.lanleza.bean;

import java.io.Serializable;
import java.util.Date;

public class FetchNews implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String NewsID;
	public Date StartDate;
	public Date EndDate;
	public String Title;
	public String Article;
	public String List_Desc;
	public String ImagePath;
	public String Author;
	public String RelatedNewsIDs;
	public String TINY_URL;
	public int Security = 0;
	public String VideoPath;

}
