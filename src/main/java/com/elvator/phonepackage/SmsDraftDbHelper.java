/*
 * Stores SMS drafts in a single-table SQLite database behind a lazily created shared helper. Every
 * static operation goes through getInstance. closeInstance closes the helper, so the next call
 * opens a fresh one. Lists are ordered by the date column, newest first.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 短信草稿箱
 *
 */
public final class SmsDraftDbHelper extends SQLiteOpenHelper {

	private static SmsDraftDbHelper instance = null;

	private SmsDraftDbHelper(Context context) {
		super(context, "smsdraft.db", null, 1);
	}

	public static void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public static int deleteAll(Context context) {
		SmsDraftDbHelper instance = getInstance(context);
		
		return instance.getWritableDatabase().delete("smsdraft", null, null);
	}

	public static int deleteById(Context context, long id) {
		SmsDraftDbHelper instance = getInstance(context);
		
		return instance.getWritableDatabase().delete("smsdraft", "id=?", new String[] {String.valueOf(id)});
	}

	public static int getDraftCount(Context context) {
		
		SmsDraftDbHelper instance = getInstance(context);
		
		// Counts drafts by fetching every row; the sort order has no effect on the count.
		Cursor cursor = instance.getReadableDatabase().query("smsdraft", null, null, null, null, null, "date DESC");
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}

	/**
	 * The first caller's context is kept for the helper's lifetime, until closeInstance is called.
	 */
	private static SmsDraftDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SmsDraftDbHelper(context);
		}
		return instance;
	}
	
	public static long insertDraft(Context context, String displayname, String phoneNo, String smsSend) {

		SmsDraftDbHelper instance = getInstance(context);
		
		ContentValues values = new ContentValues();
		values.put("displayname", displayname);
		values.put("tel", phoneNo);
		values.put("smscontent", smsSend);
		// The timestamp is stored as the current milliseconds in text form. updateDraft refreshes
		// it, which moves an edited draft to the top of queryAll.
		values.put("date", String.valueOf(System.currentTimeMillis()));
		
		// Returns the new row id, or -1 when the insert fails.
		return instance.getWritableDatabase().insert("smsdraft", null, values);
	}

	public static Cursor queryAll(Context context) {

		SmsDraftDbHelper instance = getInstance(context);
		// The caller owns the returned cursor and must close it.
		return instance.getReadableDatabase().query("smsdraft", null, null, null, null, null, "date DESC");
	}

	public static int updateDraft(Context context, long draftId, String displayname, String phoneNo, String smsSend) {

		SmsDraftDbHelper instance = getInstance(context);
		
		ContentValues values = new ContentValues();
		
		values.put("displayname", displayname);
		values.put("tel", phoneNo);
		values.put("smscontent", smsSend);
		values.put("date", String.valueOf(System.currentTimeMillis()));
		
		// Returns the number of rows whose id matched, which is 0 when the draft no longer exists.
		return instance.getWritableDatabase().update("smsdraft", values, "id=?", new String[] {String.valueOf(draftId)});
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		final String sql = "create table if not exists smsdraft (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"displayname TEXT, " +
				"tel TEXT, " +
				"smscontent TEXT, " +
				"date TEXT" +
			")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
