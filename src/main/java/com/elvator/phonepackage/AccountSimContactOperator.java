package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

/**
 * Base of the SIM operators whose SIM entries are written through an icc phone book URI per slot and
 * mirrored in the contacts as raw contacts of a SIM account (type and name per slot); the slot of a
 * contact row is read back from that account. The subclasses differ in the URIs and account names.
 */
abstract class AccountSimContactOperator implements SimContactOperator {
	private static final String[] PROJECTION = new String[] {
			Phone._ID, Phone.CONTACT_ID,
			Phone.DISPLAY_NAME, Phone.STARRED,
			Phone.TIMES_CONTACTED, Phone.CONTACT_PRESENCE,
			Phone.PHOTO_ID, Phone.LOOKUP_KEY, Phone.NUMBER,
			RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME
	};

	/** The phone book of the slot, null when the slot has none. */
	abstract Uri getUri(Context context, int slot);

	abstract String getAccountType(int slot);

	abstract String getAccountName(int slot);

	@Override
	public int deleteContact(Context context, String oldName, String oldNumber, int slot, int index) {
		Uri uri = getUri(context, slot);
		if (uri == null || PhoneSimManager.getSimState(context, slot) != TelephonyManager.SIM_STATE_READY) {
			return 0;
		}
		return SimContactUtil.deleteContact(context, uri, oldName, oldNumber);
	}

	@Override
	public int updateContact(Context context, String oldName, String oldNumber, String newName, String newNumber, int slot, int index) {
		Uri uri = getUri(context, slot);
		return uri == null ? 0 : SimContactUtil.updateContact(context, uri, oldName, oldNumber, newName, newNumber);
	}

	/** 0 or 1 for a row of the slot's SIM account, -1 for a phone contact. */
	@Override
	public int getSlotIndex(Cursor c) {
		String type = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
		String name = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
		for (int slot = 0; slot < 2; slot++) {
			if (getAccountType(slot).equals(type) && getAccountName(slot).equals(name)) {
				return slot;
			}
		}
		return -1;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, int slot) {
		Uri uri = getUri(context, slot);
		if (uri == null) {
			return null;
		}
		Uri simUri;
		try {
			simUri = SimContactUtil.insertContact(context, uri, name, number);
		} catch (Exception e) {
			AdnSimContactOperator.showSimUnavailable();
			return null;
		}
		if (simUri == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_TYPE, getAccountType(slot));
		values.put(RawContacts.ACCOUNT_NAME, getAccountName(slot));
		Uri rawUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		if (rawUri != null) {
			SimContactUtil.insertNameAndNumber(context, ContentUris.parseId(rawUri), number, name);
		}
		return simUri;
	}

	/** A slot is ready and every ready slot's phone book answers. */
	@Override
	public boolean isSimReady(Context context) {
		boolean ready = false;
		try {
			if (AdnSimContactOperator.isSimContactOperateUnable()) {
				return false;
			}
			for (int slot = 0; slot < 2; slot++) {
				if (PhoneSimManager.getSimState(context, slot) != TelephonyManager.SIM_STATE_READY) {
					continue;
				}
				Uri uri = getUri(context, slot);
				Cursor cursor = uri == null ? null : context.getContentResolver().query(uri, null, null, null, null);
				if (cursor == null) {
					return false;
				}
				cursor.close();
				ready = true;
			}
		} catch (Exception e) {
			return false;
		}
		return ready;
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	/** The rows carry no SIM index. */
	@Override
	public int getIndexFromCursor(Cursor c) {
		return -1;
	}
}
