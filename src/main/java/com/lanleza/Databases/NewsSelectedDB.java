/*
 * Keeps chosen news articles in one NewsDetail table through a CustomSQLiteDatabase wrapper. The
 * constructor runs the create-if-not-exists statement, so the other methods can assume the table
 * exists. Fetch methods return cursors already moved to the first row, and callers release them
 * with cursorDeactivate. Errors are caught inside each method and turned into a 0 count, a 0
 * insert result or a null cursor.
 */
package com.lanleza.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanleza.bean.FetchNews;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.CustomSQLiteDatabase;

public class NewsSelectedDB {
	public CustomSQLiteDatabase DBtracker;
	public String NewsDetail = "NewsDetail";
	/**
	 * _id has no key constraint, so the table does not stop duplicate NewsID rows; NewsInsert does
	 * that by deleting first.
	 */
	private final String NewsDetail_CREATE = "create table if not exists " + NewsDetail
			+ "(_id INTEGER,NewsID text,StartDate text,ImagePath text,Article text,Selected text,Title text,VideoPath text,List_Desc text) ";

	public NewsSelectedDB(Context context) {
		DBtracker = new CustomSQLiteDatabase(context);
		create();
	}

	/**
	 * If the raw query fails, the null cursor throws inside the try and the method returns 0.
	 */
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
			// NewsID is matched with LIKE, so % or _ in the argument act as wildcards.
			c = DBtracker.query(NewsDetail, null,"NewsID like ?", new String[] { NewsID }, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	/**
	 * Replaces any row with the same NewsID and stores StartDate as yyyy-MM-dd'T'HH:mm:ss text;
	 * returns 1, or 0 if building or inserting threw.
	 */
	public int NewsInsert(FetchNews news,String Selected) {
		NewsDelete(news.NewsID);
		int value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("NewsID", news.NewsID);
			objContent.put("StartDate",CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", news.StartDate));
			objContent.put("ImagePath", news.ImagePath);
			objContent.put("Article", news.Article);
			objContent.put("List_Desc", news.List_Desc);
			objContent.put("Selected", Selected);
			objContent.put("Title", news.Title);
			objContent.put("VideoPath", news.VideoPath);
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

	public void NewsDeleteAll() {
		try {
			DBtracker.delete(NewsDetail, null, null);
		} catch (Exception e) {
		}
	}


	public void create() {
		ExecuteQuery(NewsDetail_CREATE);
	}
	
	/**
	 * Only reruns create-if-not-exists, so existing rows are kept and no columns are added.
	 */
	public void upgrade() {
		create();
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
