// Stand-in for the notes app's provider (content://dmnote/note, another app) that the editor saves
// notes to.
package com.elvator.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.PrintStream;

/**
 * The notes (id, category, cdate, title, del, content, mdate) in SQLite. Each row written is read
 * back and printed on {@link #out} when one is set, and so is the number of rows a delete removes.
 */
public class NoteProviderStandIn extends ContentProvider {
	public volatile PrintStream out;
	private final String table;
	private final String columns;
	private final String label;
	private SQLiteDatabase db;

	public NoteProviderStandIn() {
		this("note", "category text, cdate integer, title text, del integer default 0, content text, mdate integer", "note");
	}

	/** Another app's store of one table: an id, then the columns; its rows are printed as "label: column=value ...". */
	protected NoteProviderStandIn(String table, String columns, String label) {
		this.table = table;
		this.columns = columns;
		this.label = label;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table " + table + " (id integer primary key autoincrement, " + columns + ")");
		return true;
	}

	private void print(String where, String[] args) {
		if (out != null) {
			try (Cursor c = db.query(table, null, where, args, null, null, "id")) {
				while (c.moveToNext()) {
					StringBuilder line = new StringBuilder(label + ":");
					for (int i = 0; i < c.getColumnCount(); i++) {
						line.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
					}
					out.println(line);
				}
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table, null, values);
		print("id = " + id, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update(table, values, selection, args);
		print(selection, args);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(table, selection, args);
		if (out != null) {
			out.println(table + " deleted: " + n);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
