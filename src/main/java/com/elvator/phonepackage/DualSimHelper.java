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
 * SIM contacts of dual-SIM phones whose contacts mark each row with the subscription id of its SIM
 * (indicate_phone_or_sim_contact, -1 on the phone) and its index on the card (index_in_sim). The
 * view index of a contact is that subscription id (ContactList compares it with slot 1's); insert
 * takes the slot, delete and update the subscription id.
 */
final class DualSimHelper implements SimContactOperator {
	private static final String SIM_ID = "indicate_phone_or_sim_contact";
	private static final String SIM_INDEX = "index_in_sim";
	private static final String[] PROJECTION = new String[] {
			Phone._ID, Phone.CONTACT_ID,
			Phone.DISPLAY_NAME, Phone.STARRED,
			Phone.TIMES_CONTACTED, Phone.CONTACT_PRESENCE,
			Phone.PHOTO_ID, Phone.LOOKUP_KEY, Phone.NUMBER,
			SIM_ID, SIM_INDEX
	};

	private static Uri getUri(int subId) {
		return Uri.parse("content://icc/adn/subId/" + subId);
	}

	@Override
	public int deleteContact(Context context, String oldName, String oldNumber, int subId, int index) {
		return SimContactUtil.deleteContact(context, getUri(subId), oldName, oldNumber);
	}

	@Override
	public int updateContact(Context context, String oldName, String oldNumber, String newName, String newNumber, int subId, int index) {
		return SimContactUtil.updateContact(context, getUri(subId), oldName, oldNumber, newName, newNumber);
	}

	/** The subscription id of the row's SIM, -1 for a phone contact. */
	@Override
	public int getSlotIndex(Cursor c) {
		int column = c.getColumnIndex(SIM_ID);
		return column < 0 || c.isNull(column) ? -1 : c.getInt(column);
	}

	@Override
	public Uri insertContact(Context context, String name, String number, int slot) {
		int subId = PhoneCallHelper.getSubIdBySlot(context, slot);
		if (subId < 0) {
			return null;
		}
		Uri simUri;
		try {
			simUri = SimContactUtil.insertContact(context, getUri(subId), name, number);
		} catch (Exception e) {
			AdnSimContactOperator.showSimUnavailable();
			return null;
		}
		if (simUri == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(SIM_ID, subId);
		values.put(SIM_INDEX, ContentUris.parseId(simUri));
		Uri rawUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		if (rawUri != null) {
			SimContactUtil.insertNameAndNumber(context, ContentUris.parseId(rawUri), number, name);
		}
		return simUri;
	}

	/** A SIM is ready, its phone book answers and the contacts carry the SIM columns. */
	@Override
	public boolean isSimReady(Context context) {
		try {
			boolean ready = false;
			for (int slot = 0; slot < 2; slot++) {
				int subId = PhoneCallHelper.getSubIdBySlot(context, slot);
				if (subId < 0 || PhoneSimManager.getSimState(context, slot) != TelephonyManager.SIM_STATE_READY) {
					continue;
				}
				Cursor cursor = context.getContentResolver().query(getUri(subId), null, null, null, null);
				if (cursor == null) {
					return false;
				}
				cursor.close();
				ready = true;
			}
			if (!ready) {
				return false;
			}
			Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { SIM_ID, SIM_INDEX }, null, null, null);
			if (cursor == null) {
				return false;
			}
			cursor.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	/** The row's index on its SIM, -1 for a phone contact. */
	@Override
	public int getIndexFromCursor(Cursor c) {
		int column = c.getColumnIndex(SIM_INDEX);
		return column < 0 || c.isNull(column) ? -1 : c.getInt(column);
	}
}
