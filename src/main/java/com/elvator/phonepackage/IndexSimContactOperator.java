/*
 * Performs the same two-slot SIM contact operations as AdnSimContactOperator, with one difference
 * on insert. After adding an entry, it reads back the provider's adn_index column and uses that
 * value as the raw contact's sourceid. Readiness probes also request adn_index, and the
 * disabled-flag handling is shared with AdnSimContactOperator.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

public final class IndexSimContactOperator implements SimContactOperator{
	Uri simUri = Uri.parse("content://icc/adn");
	Uri sim2Uri = Uri.parse("content://icc2/adn");
	
	private Uri getUriBySlot(int slot) {
		return slot == 1 ? sim2Uri : simUri;
	}

	@Override
	public int deleteContact(Context context, String oldName, String oldNumber,
			int slot, int index) {
		// There is no readiness check or exception handling here, so provider errors reach the
		// caller.
		return SimContactUtil.deleteContact(context, getUriBySlot(slot), oldName, oldNumber);
	}

	@Override
	public int updateContact(Context context, String oldName, String oldNumber,
			String newName, String newNumber, int slot, int index) {
		return SimContactUtil.updateContact(context, getUriBySlot(slot), oldName, oldNumber, newName, newNumber);
	}

	@Override
	public int getSlotIndex(Cursor c) {
		int slot = -1;
		int index_subId = c.getColumnIndex(RawContacts.ACCOUNT_TYPE);
		String account_type = c.getString(index_subId);
		if (account_type != null) {
			if (account_type.endsWith("sim2")) {
				slot = 1;
			} else if (account_type.endsWith("sim")) {
				slot = 0;
			}
		}
		return slot;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, int slot) {
		Uri result = null;
		Uri uri = null;
		long newIndex = -1;
		try {
			uri = getUriBySlot(slot);
			result = SimContactUtil.insertContact(context, uri, name, number);
			if (result == null)
				return result;
			newIndex = ContentUris.parseId(result);
		} catch (Exception e) {
			AdnSimContactOperator.showSimUnavailable();
			return null;
		}
		Cursor cursor = null;
		try {
			// Looks up the new entry by tag and number and takes the last matching row, so with
			// duplicate names and numbers the row the cursor returns last wins. If nothing matches
			// or the query throws, the id parsed from the insert URI remains the sourceid.
			cursor = context.getContentResolver().query(uri,
					new String[] {"adn_index"},
					"tag=? AND number=?",
					new String[] {name, number},
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				newIndex = cursor.getLong(cursor.getColumnIndex("adn_index"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_TYPE, slot == 0 ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
		// The account name differs from the ADN variant. The account type is the same, chosen by
		// slot 0 versus any other slot.
		values.put(RawContacts.ACCOUNT_NAME, slot == 0 ? "primary.sim.account_name" : "primary.sim2.account_name");
		values.put("sourceid", newIndex);
		Uri uri2 = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		newIndex = ContentUris.parseId(uri2);
		SimContactUtil.insertNameAndNumber(context, newIndex, number, name);
		return result;
	}

	@Override
	public boolean isSimReady(Context context) {
		try {
			if (AdnSimContactOperator.isSimContactOperateUnable())
				return false;

			int sim1State = PhoneSimManager.getSimState(context, 0);
			if (sim1State == TelephonyManager.SIM_STATE_READY) {
				Cursor cr = context.getContentResolver()
						.query(simUri, new String[] {"adn_index"}, null, null, null);
				if (cr == null) {
					return false;
				}
				cr.close();
			}
			
			// The second phone service must exist for either SIM to count as ready.
			if (context.getSystemService("phone2") == null)
				return false;
				
			int sim2State = PhoneSimManager.getSimState(context, 1);
			if (sim2State == TelephonyManager.SIM_STATE_READY) {
				Cursor cr = context.getContentResolver()
						.query(sim2Uri, new String[] {"adn_index"}, null, null, null);
				if (cr == null) {
					return false;
				}
				cr.close();
			}
			// Returns true when at least one SIM is ready, and every ready SIM has also returned a
			// non-null cursor.
			return (sim1State == TelephonyManager.SIM_STATE_READY
					|| sim2State == TelephonyManager.SIM_STATE_READY);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String[] getProjection() {
		return columns;
	}

	@Override
	public int getIndexFromCursor(Cursor c) {
		return -1;
	}
	
    private static final String[] columns = new String[] {
   	      Phone._ID, Phone.CONTACT_ID,
   	      Phone.DISPLAY_NAME, Phone.STARRED,
   	      Phone.TIMES_CONTACTED, Phone.CONTACT_PRESENCE,
   	      Phone.PHOTO_ID, Phone.LOOKUP_KEY, Phone.NUMBER,
   	      RawContacts.ACCOUNT_TYPE, RawContacts.SOURCE_ID
   	};

}
