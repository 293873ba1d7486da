package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.LocalFetchNews;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.CustomSQLiteDatabase;

public class LocalNewsSelectedDB {
	public CustomSQLiteDatabase DBtracker;
	public final String NewsDetail = "LocalNewsDetail";
	private final String NewsDetail_CREATE = "create table if not exists " + NewsDetail
			+ "(_id INTEGER,NewsID text,LocalCode text,Title text,List_Desc text,Article text,Author text,StartDate text,EndDate text,CreatedDate text,LastUpdateDate text,IsPublished text,VideoPath text,Selected text) ";

	public LocalNewsSelectedDB(Context context) {
		DBtracker = new CustomSQLiteDatabase(context);
		create();
	}

	public int GetCount() {
		int Count = 0;
		try {
			String Query = "select count(*) from " + NewsDetail;
			Cursor c = ExecuteRawQuery(Query);
			c.moveToFirst();

			if (c != null) {
				Count = c.getInt(0);
			}

			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return Count;
	}

	public Cursor NewsFetch() {
		Cursor c = null;
		try {
			c = DBtracker.query(NewsDetail, null, null, null, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	public Cursor NewsFetch(String NewsID) {
		Cursor c = null;
		try {
			c = DBtracker.query(NewsDetail, null,"NewsID like ?", new String[] { NewsID }, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	public int NewsInsert(LocalFetchNews news,String Selected) {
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
			if (news.StartDate != null)
				objContent.put("StartDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.StartDate));
			if (news.EndDate != null)
				objContent.put("EndDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.EndDate));
			if (news.CreatedDate != null)
				objContent.put("CreatedDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.CreatedDate));
			if (news.LastUpdateDate != null)
				objContent.put("LastUpdateDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.LastUpdateDate));
			objContent.put("IsPublished", news.IsPublished ? "true" : "false");
			objContent.put("VideoPath", news.VideoPath);
			objContent.put("Selected", Selected);
			DBtracker.insert(NewsDetail, null, objContent);
			objContent.clear();
			value = 1;
		} catch (Exception e) {
		}
		return value;
	}

	public void NewsDelete(String NewsID) {
		try {
			DBtracker.delete(NewsDetail, "NewsID=?",
					new String[] { NewsID });
		} catch (Exception e) {
		}
	}

	public void create() {
		ExecuteQuery(NewsDetail_CREATE);
	}

	public void ExecuteQuery(String sQuery) {
		try {
			DBtracker.execSQL(sQuery);
		} catch (Exception e) {

		}
	}

	public Cursor ExecuteRawQuery(String sQuery) {
		Cursor c = null;
		try {
			c = DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();
		} catch (Exception e) {
			c = null;
		}
		return c;
	}

	public void close() {
	}

	public void cursorDeactivate(Cursor c) {
		if (c != null) {
			c.deactivate();
			c.close();
		}
	}
}
