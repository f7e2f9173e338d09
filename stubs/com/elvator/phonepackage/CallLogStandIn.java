// Stand-in for the phone's call log provider (authority call_log), which Robolectric lacks.
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;

/** The phone's call log on the authority call_log: the calls table, with a "limit" query parameter. */
public class CallLogStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
				+ " duration integer default 0, type integer, new integer default 1, name text, subscription_id text)");
		return true;
	}

	/** Logs a call of the type (1 in, 2 out, 3 missed, 5 rejected) minutesAgo before now; its id. */
	public long add(String number, int type, int minutesAgo, long duration) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		values.put(Calls.DURATION, duration);
		return ContentUris.parseId(insert(Calls.CONTENT_URI, values));
	}

	public int count(String selection) {
		Cursor c = db.query("calls", null, selection, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		Cursor c = db.query("calls", projection, selection, args, null, null, order, uri.getQueryParameter("limit"));
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("calls", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("calls", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete("calls", selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
