// Stand-in for the phone's message store (the telephony provider's authorities sms, mms and
// mms-sms), which Robolectric lacks.
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The phone's message store, on the authorities sms, mms and mms-sms: sms (all, inbox,
 * sent, by id), mms (all, inbox, part, <id>/addr) and the conversations (one per sms thread).
 * An SMS gets the thread of its address. Changes notify the URI's observers.
 */
public class SmsProviderStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer, address text, body text,"
				+ " date integer, date_sent integer, read integer default 0, seen integer default 0, type integer,"
				+ " protocol integer, subject text, reply_path_present integer, service_center text, error_code integer,"
				+ " status integer default -1, sub_id integer default -1)");
		db.execSQL("create table mms (_id integer primary key autoincrement, thread_id integer, date integer,"
				+ " msg_box integer, read integer default 0, sub text, sub_id integer default -1)");
		db.execSQL("create table part (_id integer primary key autoincrement, mid integer, ct text, text text, _data text)");
		db.execSQL("create table addr (_id integer primary key autoincrement, msg_id integer, address text, type integer)");
		return true;
	}

	/** Adds an SMS to a box (1 inbox, 2 sent) and returns its id. */
	public long add(int type, String address, String body, long date, boolean read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read ? 1 : 0);
		values.put("type", type);
		return ContentUris.parseId(insert(Uri.parse("content://sms"), values));
	}

	private static String where(String base, String selection) {
		return selection == null ? base : base == null ? selection : base + " and (" + selection + ")";
	}

	private String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if ("mms".equals(uri.getAuthority())) {
			return path.contains("part") ? "part" : path.contains("addr") ? "addr" : "mms";
		}
		return "sms";
	}

	/** The rows a URI names: a box, an id, or the MMS addresses of one message. */
	private String scope(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? null : path.get(0);
		boolean mms = "mms".equals(uri.getAuthority());
		if ("inbox".equals(first)) {
			return mms ? "msg_box=1" : "type=1";
		} else if ("sent".equals(first)) {
			return mms ? "msg_box=2" : "type=2";
		} else if (path.contains("addr")) {
			return "msg_id=" + Long.parseLong(first);
		} else if (first != null && first.matches("\\d+")) {
			return "_id=" + Long.parseLong(first);
		} else if ("part".equals(first) && path.size() == 2) {
			return "_id=" + Long.parseLong(path.get(1));
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority())) {
			return db.rawQuery("select thread_id as _id, max(date) as date, 0 as has_attachment from sms group by thread_id"
					+ (sortOrder != null ? " order by " + sortOrder : ""), null);
		}
		return db.query(table(uri), projection, where(scope(uri), selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		values = new ContentValues(values);
		if ("sms".equals(table)) {
			String box = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
			if ("inbox".equals(box)) {
				values.put("type", 1);
			} else if ("sent".equals(box)) {
				values.put("type", 2);
			}
			Cursor thread = db.rawQuery("select thread_id from sms where address=? limit 1",
					new String[] { values.getAsString("address") });
			values.put("thread_id", thread.moveToFirst() ? thread.getLong(0)
					: 1 + db.compileStatement("select ifnull(max(thread_id), 0) from sms").simpleQueryForLong());
			thread.close();
		}
		long id = db.insert(table, null, values);
		Uri row = ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, where(scope(uri), selection), selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), where(scope(uri), selection), selectionArgs);
		notifyChange(uri);
		return count;
	}

	/** As a phone's store notifies, with a path (observers of "content://sms/" see it). */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri.getPathSegments().isEmpty() ? Uri.parse("content://" + uri.getAuthority() + "/") : uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
