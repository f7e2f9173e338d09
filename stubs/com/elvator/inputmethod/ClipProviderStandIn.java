// Stand-in for the input method's clip provider (content://com.elvator.inputmethod/clips, another
// app) whose clips the editor updates and deletes.
package com.elvator.inputmethod;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.PrintStream;

/**
 * The clips (id, content) in SQLite. Each clip written is read back and printed on {@link #out}
 * when one is set, and so is the number of clips a delete removes.
 */
public class ClipProviderStandIn extends ContentProvider {
	public volatile PrintStream out;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table clips (id integer primary key autoincrement, content text)");
		return true;
	}

	private void print(String where, String[] args) {
		if (out != null) {
			try (Cursor c = db.query("clips", null, where, args, null, null, "id")) {
				while (c.moveToNext()) {
					out.println("clip: id=" + c.getLong(0) + " content=" + c.getString(1));
				}
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("clips", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("clips", null, values);
		print("id = " + id, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update("clips", values, selection, args);
		print(selection, args);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete("clips", selection, args);
		if (out != null) {
			out.println("clips deleted: " + n);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
