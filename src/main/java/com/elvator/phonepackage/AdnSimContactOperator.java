/*
 * Reads and writes contacts on up to two SIM cards through the icc ADN content providers, and
 * mirrors each new SIM entry as a raw contact in the contacts database. Slot 1 selects the second
 * SIM's provider and every other slot selects the first. When an insert throws, showSimUnavailable
 * announces it, persists a flag and clears the shared operator. From then on,
 * isSimContactOperateUnable makes isSimReady report false.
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

import com.elvator.common.DeviceInfo;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;

public final class AdnSimContactOperator implements SimContactOperator{
	Uri simUri = Uri.parse("content://icc/adn");
	Uri sim2Uri = Uri.parse("content://icc2/adn");
	
	private Uri getUriBySlot(int slot) {
		return slot == 1 ? sim2Uri : simUri;
	}
	
	/**
	 * Called by both operators when a SIM insert throws. The flag is saved, so SIM contact
	 * operations stay disabled across restarts until that setting is cleared.
	 */
	public static void showSimUnavailable() {
		SpeakManager.getInstance().speakQueued("很抱歉,您的手机不能添加联系人到sim卡");
		SettingsStore.getInstance().putIfChanged("simcontactoperate_unable", true);
		SettingsStore.getInstance();
		SettingsStore.save();
		PhoneSimManager.clearSimOperator();
	}
	
	public static boolean isSimContactOperateUnable() {
		// Two fixed device signatures are always treated as unable. Any other device falls back to
		// the stored flag, which defaults to false.
		if (!"samsung_SCH-I869_delos3gduosctc".equals(DeviceInfo.getDeviceSignature())
				&& !"samsung_SCH-I829_aruba3gduosctc".equals(DeviceInfo.getDeviceSignature())) {
			return (Boolean) SettingsStore.getInstance().getValue(
					"simcontactoperate_unable", false);
		}
		return true;
	}
	

	@Override
	public int deleteContact(Context context, String oldName, String oldNumber,
			int slot, int index) {
		int result = 0;
		// Deletion is attempted only when this slot's SIM reports ready, and provider exceptions
		// are swallowed. Callers therefore see 0 rows both when the SIM is missing and when the
		// delete fails.
		if(PhoneSimManager.getSimState(context, slot) == TelephonyManager.SIM_STATE_READY) {
			try {
				result = SimContactUtil.deleteContact(context, getUriBySlot(slot), oldName, oldNumber);
				return result;
			}catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public int updateContact(Context context, String oldName, String oldNumber,
			String newName, String newNumber, int slot, int index) {
		// Unlike deleteContact, this does no readiness check, and provider exceptions reach the
		// caller.
		return SimContactUtil.updateContact(context, getUriBySlot(slot), oldName, oldNumber, newName, newNumber);
	}

	@Override
	public int getSlotIndex(Cursor c) {
		int slot = -1;
		// The cursor must include ACCOUNT_TYPE, which getProjection supplies. A type ending in
		// sim2 maps to slot 1, one ending in sim maps to slot 0, and anything else, including
		// null, maps to -1.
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
		long newIndex = -1;
		try {
			result = SimContactUtil.insertContact(context, getUriBySlot(slot), name, number);
			if (result == null)
				return result;
			newIndex = ContentUris.parseId(result);
		} catch (Exception e) {
			showSimUnavailable();
			return null;
		}
		ContentValues values = new ContentValues();
		values.clear();
		values.put(RawContacts.ACCOUNT_TYPE, slot == 0 ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
		values.put(RawContacts.ACCOUNT_NAME, slot == 0 ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
		values.put("sourceid", newIndex);
		// The name and number data rows are attached to this raw contact id, not to the SIM index.
		Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		newIndex = ContentUris.parseId(uri);
		SimContactUtil.insertNameAndNumber(context, newIndex, number, name);
		return result;
	}

	@Override
	public boolean isSimReady(Context context) {
		try {
			if (isSimContactOperateUnable())
				return false;
			
			int sim1State = PhoneSimManager.getSimState(context, 0);
			if (sim1State == TelephonyManager.SIM_STATE_READY) {
				// A ready SIM must also answer a query; a null cursor means its provider cannot be
				// used.
				Cursor cr = context.getContentResolver().query(simUri, null, null, null, null);
				if (cr == null) {
					return false;
				}
				cr.close();
			}
			
			// If there is no second phone service, the whole check fails, even when the first SIM
			// is ready and readable.
			if (context.getSystemService("phone2") == null)
				return false;
				
			int sim2State = PhoneSimManager.getSimState(context, 1);
			if (sim2State == TelephonyManager.SIM_STATE_READY) {
				Cursor cr = context.getContentResolver().query(sim2Uri, null, null, null, null);
				if (cr == null) {
					return false;
				}
				cr.close();
			}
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
