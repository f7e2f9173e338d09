/*
 * Reads and writes SIM contacts through two fixed iccmsim URIs, with slot 1 mapped to the second
 * URI and any other slot to the first. Inserted entries are mirrored into the contacts database
 * under an account that getSlotIndex later recognizes. Delete and update delegate to
 * SimContactUtil, and delete is skipped unless the slot's SIM state is 5. The account strings
 * written and read depend on the device signature, so insertContact and getSlotIndex must stay in
 * step.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvator.common.DeviceInfo;

/**
 * 通过 content://iccmsim/... 读写 SIM 卡联系人
 */
public final class SimPhoneBookStore implements SimContactOperator {

	private static final String[] PROJECTION = 
		new String[]{
			"_id",
			"contact_id",
			"display_name",
			"starred",
        	"times_contacted",
        	"contact_presence",
        	"photo_id",
        	"lookup",
        	"data1",
            "account_type",
        	"account_name",
	};
	
	private Uri sim1Uri = Uri.parse("content://iccmsim/adn");
	private Uri sim2Uri = Uri.parse("content://iccmsim/adn_sub2");

	private Uri getUri(int slot)
	{
		if (slot == 1 ) {
			return sim2Uri;
		}
		return sim1Uri;
	}
	
	@Override
	public int deleteContact(Context context, String name, String number,
			int slot, int index) {
		if (PhoneSimManager.getSimState(context, slot) != 5) {// 无卡时不执行提供者
			return 0;
		}
		return SimContactUtil.deleteContact(context, getUri(slot), name, number);
	}

	@Override
	public int updateContact(Context context, String oldname, String oldnumber,
			String newName, String newNumbers, int slot, int index) {
		return SimContactUtil.updateContact(context, getUri(slot), oldname, oldnumber, newName, newNumbers);
	}

	@Override
	public int getSlotIndex(Cursor c) {
		// Devices whose signature starts with the tested prefix, except one exact signature, are
		// matched on account_type suffixes, and "secondsim" is tested before "sim" because it also
		// ends in "sim". All other devices need an exact "SIM1" or "SIM2" account_name, and
		// anything else gives -1.
		String manu = DeviceInfo.getDeviceSignature();
		if (manu.startsWith("HUAWEI") && !manu.equals("HUAWEI_HUAWEI SC-CL00_SC-CL00")) {
			String acount = c.getString(c.getColumnIndex("account_type"));
			if (acount != null) {
				if (acount.endsWith("secondsim")) {
					return 1;
				} else if (acount.endsWith("sim")) {
					return 0;
				}
			}
		}else {
			String acount = c.getString(c.getColumnIndex("account_name"));
			if (acount != null) {
				if (acount.equals("SIM2")) {
					return 1;
				} else if (acount.equals("SIM1")) {
					return 0;
				}
			}
		}
		
		return -1;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, int slot) {
		Uri simUri = SimContactUtil.insertContact(context, getUri(slot), name, number);
		if (simUri == null) {
			return null;
		}
		try {
			// parseId throws when the SIM URI has no numeric last segment, and that counts as a
			// failed insert.
			ContentUris.parseId(simUri);
		} catch (Exception e) {
			return null;
		}
		
		ContentValues values = new ContentValues();
		String manu = DeviceInfo.getDeviceSignature();
		if (manu.startsWith("HUAWEI") && !manu.equals("HUAWEI_HUAWEI SC-CL00_SC-CL00")) {
			values.put("account_type", slot == 0 ? "com.android.huawei.sim" : "com.android.huawei.secondsim");
			values.put("account_name", slot == 0 ? "Sim" : "SecondSim");
		} else {
			values.put("account_type", "com.android.sim");
			values.put("account_name", slot == 0 ? "SIM1" : "SIM2");
		}
		
		// If creating the raw contact fails, the SIM record still exists, so its URI is returned
		// without the name and number rows.
		Uri urirId = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		long id;
		try {
			id = ContentUris.parseId(urirId);
		} catch (Exception e) {
			return simUri;
		}
		
		SimContactUtil.insertNameAndNumber(context, id, number, name);
		return simUri;
	}

	@Override
    public boolean isSimReady(Context ctx) {
    	boolean exception = true;

		try {
	        int state0 = PhoneSimManager.getSimState(ctx, 0);
	        if (state0==5) {//仅检查有卡的情况下
	        	Cursor cursor = ctx.getContentResolver().query(sim1Uri, null, null, null, null);
	        	if(cursor==null)
	        		return false;
	        	cursor.close();
			}
	        int state1 = PhoneSimManager.getSimState(ctx, 1);
	        if (state1==5) {//仅检查有卡的情况下
	        	Cursor cursor = ctx.getContentResolver().query(sim2Uri, null, null, null, null);
	        	if(cursor==null)
	        		return false;
	        	cursor.close();
			}
			
			return state0==5 || state1==5;
		} catch (Exception e) {
			return !exception;
		}
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public int getIndexFromCursor(Cursor c) {
		return -1;
	}
}
