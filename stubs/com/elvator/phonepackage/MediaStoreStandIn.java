// Stand-in for the phone's media store (the media provider, authority media), which Robolectric
// lacks: the audio files of its volumes, the ringtones among them.
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * content://media/&lt;volume&gt;/audio/media[/&lt;id&gt;]: one SQLite table of audio files (path,
 * title, type, the ringtone, notification, alarm and music flags) with the volume of each; a
 * row's title key is its title.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table audio (_id integer primary key autoincrement, volume text, _data text, _display_name text,"
				+ " title text, title_key text, mime_type text, duration integer, is_ringtone integer default 0,"
				+ " is_notification integer default 0, is_alarm integer default 0, is_music integer default 0,"
				+ " is_drm integer default 0, is_pending integer default 0, is_trashed integer default 0)");
		return true;
	}

	/** The URI's volume; the phone has one external volume, the primary, so external_primary is external. */
	private static String volume(Uri uri) {
		String volume = uri.getPathSegments().get(0);
		return volume.equals("external_primary") ? "external" : volume;
	}

	/** The rows of the URI's volume, and of its id when it names one. */
	private static String scope(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		String where = "volume = " + android.database.DatabaseUtils.sqlEscapeString(volume(uri));
		if (path.size() > 3) {
			where += " and _id = " + Long.parseLong(path.get(3));
		}
		return selection == null ? where : where + " and (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Cursor c = db.query("audio", projection, scope(uri, selection), args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		values.put("volume", volume(uri));
		values.put("title_key", values.getAsString("title"));
		long id = db.insert("audio", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update("audio", values, scope(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete("audio", scope(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
