// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks, and for the telephony provider's refusal to hand apps the SIM table.
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The phone's contacts: raw contacts, their data rows and groups in SQLite, with the provider's
 * views (contacts, data, phones, phone lookup, filters, vCards). One raw contact is one contact
 * (same id); the lookup key is "lk" + id. A postal row's formatted address is its street.
 */
public class ContactsProviderFixture extends ContentProvider {
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private SQLiteDatabase db;

	/** content://telephony: an app may not read the SIM table (siminfo). */
	public static class SimInfoDenied extends ContactsProviderFixture {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			throw new SecurityException("no access to " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, sourceid TEXT,"
						+ " custom_ringtone TEXT, starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
				d.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
						+ " data3 TEXT, data4 TEXT, data5 TEXT, data7 TEXT, data8 TEXT, data9 TEXT)");
				d.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, title TEXT, deleted INTEGER DEFAULT 0)");
				d.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, coalesce((SELECT coalesce(data1, data2) FROM data WHERE raw_contact_id = r._id"
						+ " AND mimetype = '" + NAME + "'), (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "')) AS display_name,"
						+ " 'lk' || r._id AS lookup, r.custom_ringtone AS custom_ringtone, r.starred AS starred, r.times_contacted AS times_contacted,"
						+ " 0 AS contact_presence, 0 AS photo_id, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE
						+ "') AS has_phone_number FROM raw_contacts r WHERE r.deleted = 0");
				d.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name, c.display_name AS sort_key,"
						+ " c.lookup AS lookup, c.custom_ringtone AS custom_ringtone, c.starred AS starred, c.times_contacted AS times_contacted,"
						+ " c.contact_presence AS contact_presence, c.photo_id AS photo_id, c.has_phone_number AS has_phone_number,"
						+ " r.account_type AS account_type, r.account_name AS account_name, r.sourceid AS sourceid"
						+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = d.raw_contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** Adds a contact (name may be null) with its numbers; its id. */
	public long add(String name, String... numbers) {
		long id = db.insert("raw_contacts", "account_type", new ContentValues());
		if (name != null) {
			db.execSQL("INSERT INTO data(raw_contact_id, mimetype, data1) VALUES (?, ?, ?)", new Object[] { id, NAME, name });
		}
		for (String number : numbers) {
			db.execSQL("INSERT INTO data(raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, 2)", new Object[] { id, PHONE, number });
		}
		return id;
	}

	/** Each phone number as "name|number". */
	static final String PHONES = "SELECT display_name, data1 FROM data_view WHERE mimetype = '" + PHONE + "'";

	/** Rows of the SQL, each as its columns joined by '|'. */
	public List<String> rows(String sql, String... args) {
		List<String> rows = new java.util.ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(i > 0 ? "|" : "").append(c.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> seg = uri.getPathSegments();
		String view;
		String where = null;
		String[] extra = null;
		switch (seg.get(0)) {
		case "contacts":
			view = "contacts";
			break;
		case "raw_contacts":
			view = "(SELECT *, _id AS contact_id FROM raw_contacts)";
			break;
		case "groups":
			view = "groups";
			if (seg.size() > 1) {
				where = "_id = " + Long.parseLong(seg.get(1));
			}
			break;
		case "phone_lookup":
			view = "data_view";
			where = "mimetype = '" + PHONE + "' AND PHONE_NUMBERS_EQUAL(data1, ?, 0)";
			extra = new String[] { seg.get(1) };
			break;
		default: // data, data/phones, data/phones/filter/<text>
			view = "data_view";
			if (seg.size() > 1) {
				where = "mimetype = '" + PHONE + "'";
			}
			if (seg.size() > 3) {
				where += " AND (data1 LIKE ? OR display_name LIKE ?)";
				extra = new String[] { "%" + seg.get(3) + "%", "%" + seg.get(3) + "%" };
			}
		}
		String[] all = args;
		if (extra != null) {
			all = new String[extra.length + (args == null ? 0 : args.length)];
			System.arraycopy(extra, 0, all, 0, extra.length);
			if (args != null) {
				System.arraycopy(args, 0, all, extra.length, args.length);
			}
		}
		String cols = projection == null ? "*" : String.join(", ", projection);
		String sql = "SELECT " + cols + " FROM " + view;
		String w = and(where, selection);
		if (w != null) {
			sql += " WHERE " + w;
		}
		if (sortOrder != null) {
			sql += " ORDER BY " + sortOrder;
		}
		return db.rawQuery(sql, all);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("data") && values.containsKey("contact_id")) {
			values.remove("contact_id");
		}
		if (table.equals("data") && "vnd.android.cursor.item/postal-address_v2".equals(values.getAsString("mimetype"))
				&& values.get("data1") == null) {
			values.put("data1", values.getAsString("data4"));
		}
		long id = db.insert(table, table.equals("raw_contacts") ? "account_type" : null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("contacts")) {
			if (values.containsKey("custom_ringtone")) {
				return db.update("raw_contacts", values, "_id IN (SELECT _id FROM contacts" + (selection != null ? " WHERE " + selection : "") + ")", args);
			}
			return 0;
		}
		if (table.equals("data")) {
			return db.update("data", values, "_id IN (SELECT _id FROM data_view" + (selection != null ? " WHERE " + selection : "") + ")", args);
		}
		return db.update(table, values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> seg = uri.getPathSegments();
		String table = seg.get(0);
		if (table.equals("contacts") || table.equals("raw_contacts")) {
			String ids = "SELECT _id FROM contacts WHERE " + and(seg.size() > 2 ? "lookup = '" + seg.get(2).replace("'", "") + "'" : null,
					selection != null ? selection : "1");
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")", args == null ? new Object[0] : args);
			return db.delete("raw_contacts", "_id IN (" + ids + ")", args);
		}
		if (table.equals("data")) {
			return db.delete("data", "_id IN (SELECT _id FROM data_view" + (selection != null ? " WHERE " + selection : "") + ")", args);
		}
		return db.delete(table, selection, args);
	}

	/** contacts/as_vcard/&lt;lookup&gt;: the contact as a vCard 3.0. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		long id = Long.parseLong(uri.getLastPathSegment().substring(2));
		StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		for (String name : rows("SELECT display_name FROM contacts WHERE _id = ?", String.valueOf(id))) {
			card.append("N:").append(name).append(";;;;\r\nFN:").append(name).append("\r\n");
		}
		for (String number : rows("SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ?", String.valueOf(id), PHONE)) {
			card.append("TEL;TYPE=CELL:").append(number).append("\r\n");
		}
		card.append("END:VCARD\r\n");
		try {
			File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(card.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
