/*
 * Static helpers that run ADN provider operations keyed by a SIM entry's tag and number, and that
 * add phone and name data rows for a raw contact.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

public final class SimContactUtil {
	public static int updateContact(Context context, Uri uri, String oldName, String oldNumber, String newName, String newNumber) {
		ContentValues newValues = new ContentValues();
		// The old tag and number identify the SIM entry, and newTag/newNumber carry its
		// replacement. Both numbers are normalized here, whereas insertContact and deleteContact
		// pass numbers unchanged.
		newValues.put("tag", oldName);
		newValues.put("number", PhoneSimManager.normalizePhoneNumber(oldNumber));
		newValues.put("newTag", newName);
		newValues.put("newNumber", PhoneSimManager.normalizePhoneNumber(newNumber));
		return context.getContentResolver().update(uri, newValues, null, null);
	}
	public static Uri insertContact(Context context, Uri uri, String name, String number) {
		ContentValues values = new ContentValues();
		values.put("tag", name);
		values.put("number", number);
		return context.getContentResolver().insert(uri, values);
	}
	public static void insertNameAndNumber(Context context, long rawContactId, String number, String name) {
		ContentValues cv = new ContentValues();
		ContentResolver contentResolver = context.getContentResolver();
		if ((number != null) && (number.trim().length() > 0)) {
			cv.clear();
			cv.put("data1", number);
			cv.put("mimetype", "vnd.android.cursor.item/phone_v2");
			// Phone type 2 is TYPE_MOBILE. Each data row is skipped when its value is null or
			// blank, so a blank name yields only a phone row.
			cv.put("data2", Integer.valueOf(2));
			cv.put("raw_contact_id", Long.valueOf(rawContactId));
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, cv);
		}
		if ((name != null) && (name.trim().length() > 0)) {
			cv.clear();
			cv.put("mimetype", "vnd.android.cursor.item/name");
			// For the name mimetype, data2 is the given-name column.
			cv.put("data2", name);
			cv.put("raw_contact_id", Long.valueOf(rawContactId));
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, cv);
		}
	}
	
	public static int deleteContact(Context context, Uri uri, String name, String number) {
		// Matches rows whose tag and number exactly equal the arguments, and returns the
		// provider's count of deleted rows.
		return context.getContentResolver().delete(uri, "tag='" + name + "' AND number='" + number + "'", null);
	}
}
