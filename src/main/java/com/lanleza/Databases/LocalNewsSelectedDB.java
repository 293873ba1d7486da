/*
 * Stores selected local news in its own LocalNewsDetail table while reusing the NewsSelectedDB
 * logic. The overridden create() builds this table, and NewsInsert writes one LocalFetchNews
 * together with its Selected marker.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;

import com.lanleza.bean.LocalFetchNews;
import com.lanleza.utility.CommonFunctions;

// NewsSelectedDB on its own table, LocalNewsDetail, with the columns of a LocalFetchNews
public class LocalNewsSelectedDB extends NewsSelectedDB {
	// static: the NewsSelectedDB constructor runs create() before this class's fields are set
	private static final String LocalNewsDetail_CREATE = "create table if not exists LocalNewsDetail"
			+ "(_id INTEGER,NewsID text,LocalCode text,Title text,List_Desc text,Article text,Author text,StartDate text,EndDate text,CreatedDate text,LastUpdateDate text,IsPublished text,VideoPath text,Selected text) ";

	public LocalNewsSelectedDB(Context context) {
		super(context);
		// Set after super(), so the NewsSelectedDB methods that use NewsDetail reach
		// LocalNewsDetail from then on.
		NewsDetail = "LocalNewsDetail";
	}

	public int NewsInsert(LocalFetchNews news,String Selected) {
		// NewsDelete is called with the same NewsID before the insert.
		NewsDelete(news.NewsID);
		int value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("NewsID", news.NewsID);
			objContent.put("LocalCode", news.LocalCode);
			objContent.put("Title", news.Title);
			objContent.put("List_Desc", news.List_Desc);
			objContent.put("Article", news.Article);
			objContent.put("Author", news.Author);
			// A null date leaves its column unset, so the column stays NULL. Other dates are
			// stored as text such as "2020-01-31T09:00:00".
			if (news.StartDate != null)
				objContent.put("StartDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.StartDate));
			if (news.EndDate != null)
				objContent.put("EndDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.EndDate));
			if (news.CreatedDate != null)
				objContent.put("CreatedDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.CreatedDate));
			if (news.LastUpdateDate != null)
				objContent.put("LastUpdateDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.LastUpdateDate));
			// The flag is stored as the text "true" or "false", not as 1 or 0.
			objContent.put("IsPublished", news.IsPublished ? "true" : "false");
			objContent.put("VideoPath", news.VideoPath);
			objContent.put("Selected", Selected);
			DBtracker.insert(NewsDetail, null, objContent);
			objContent.clear();
			value = 1;
		} catch (Exception e) {
		}
		// Returns 1 when the insert ran without an exception and 0 when one was thrown.
		return value;
	}

	@Override
	public void create() {
		ExecuteQuery(LocalNewsDetail_CREATE);
	}
}
