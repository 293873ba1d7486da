/*
 * Forwards query, raw query, insert, update, delete and execSQL calls to one static SQLiteDatabase
 * that every handle shares. Each call passes through getDB, which sets the handle's opened flag
 * and asks getDatabase for the shared connection. getDatabase opens a new one when none exists,
 * when it was closed, or when this handle's context differs from the one it was opened with.
 */
package com.lanleza.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanleza.Databases.MainDB;

/**
 * Handle on the app database (MainDB.DATABASE_NAME). All handles share one
 * SQLiteDatabase; close() only marks this handle closed, the next call opens it again.
 */
public class CustomSQLiteDatabase {

	private static SQLiteDatabase database;
	private static Context databaseContext;

	private Context context;
	private boolean opened = true;

	/**
	 * Keeping the application context makes handles built from different activities pass the same
	 * object, so getDatabase's reference check reuses the open connection instead of reopening it.
	 */
	public CustomSQLiteDatabase(Context context) {
		// an activity's field initialisers run before it has a base context: use the database's own
		if (context == null || context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null)
			this.context = databaseContext;
		else
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized on the class so two threads cannot open connections at once; the context test
	 * is by reference, so only the identical context reuses the connection.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (database == null || !database.isOpen() || databaseContext != context) {
			if (database != null && database.isOpen())
				database.close();
			database = context.openOrCreateDatabase(MainDB.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
			databaseContext = context;
		}
		return database;
	}

	/**
	 * Any call after close() sets the flag again, so isOpen turns true.
	 */
	private SQLiteDatabase getDB() {
		opened = true;
		return getDatabase(context);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return getDB().query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDB().rawQuery(sql, selectionArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDB().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return getDB().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDB().delete(table, whereClause, whereArgs);
	}

	public void execSQL(String sql) {
		getDB().execSQL(sql);
	}

	public boolean isOpen() {
		return opened;
	}

	public void close() {
		opened = false;
	}
}
