/*
 * Reads and writes SIM contacts through icc phonebook URIs, chosen by asking a vendor telephony
 * manager class (found by reflection) whether the device is dual-card. Every operation resolves
 * its URI through getUri, so the reflection runs again on each call. Failures in insert, update
 * and delete are swallowed and turned into null or 0. Rows read from the contacts database are
 * mapped back to a slot by account_type and to a SIM record index by sourceid.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过 HtcTelephonyManager 判断双卡后，经 content://icc/... 读写 SIM 卡联系人
 */
public final class HtcPhoneBookStore implements SimContactOperator {

	private static final String[] PROJECTION = new String[] {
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
            "sourceid",
	};
	
	private Uri ruimUri = Uri.parse("content://icc/ruim/phonebook");
	private Uri subsimUri = Uri.parse("content://icc/subsim/phonebook");
	private Uri simUri = Uri.parse("content://icc/sim/phonebook");
	private Uri phoneUri = Uri.parse("content://icc/phonebook");

	/**
	 * Two package names are tried for the class, and if the second also fails the exception
	 * propagates. On a dual-card device the second SIM (subsim true) gets the ruim URI when
	 * dualPhoneEnable is true and the subsim URI otherwise, while the first SIM gets the sim URI.
	 * A single-card device always gets the generic phonebook URI, whatever subsim is.
	 */
	private Uri getUri(boolean subsim) throws ClassNotFoundException,
		NoSuchMethodException, IllegalAccessException,
		InvocationTargetException {
		Method dualPhoneEnableMethod;
		Method dualGSMPhoneEnableMethod;
		try {
		    Class<?> clazz = Class.forName("com.htc.telephony.HtcTelephonyManager");
		    dualPhoneEnableMethod = clazz.getMethod("dualPhoneEnable"); 
		    dualGSMPhoneEnableMethod = clazz.getMethod("dualGSMPhoneEnable");
		}
		catch (Exception ex) {
			// 找不到时改用 com.htc.service 下的类
			Class<?> clazz = Class.forName("com.htc.service.HtcTelephonyManager");
		    dualPhoneEnableMethod = clazz.getMethod("dualPhoneEnable"); 
		    dualGSMPhoneEnableMethod = clazz.getMethod("dualGSMPhoneEnable");
		}
		boolean dualPhoneEnable = (Boolean) dualPhoneEnableMethod.invoke(new Object());
		boolean dualGSMPhoneEnable = (Boolean) dualGSMPhoneEnableMethod.invoke(new Object());
		boolean isDualCardPhone = dualPhoneEnable || dualGSMPhoneEnable;
		if (isDualCardPhone) {
			if (subsim) {
				if (dualPhoneEnable) {
					return ruimUri;
				}
				else {
					return subsimUri;
				}
			}
			return this.simUri;
		} else {
			return phoneUri;
		}
	
	}
	@Override
	public boolean isSimReady(Context ctx) {
		boolean exception = true;
		try {
			int state0 = PhoneSimManager.getSimState(ctx, 0);
	        if (state0==5) {//仅检查有卡的情况下
	        	Uri uri = getUri(false);
	        	Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
	        	if(cursor==null)
	        		return false;
	        	cursor.close();
			}
	        int state1 = PhoneSimManager.getSimState(ctx, 1);
	        if (state1==5) {//仅检查有卡的情况下
	        	Uri uri = getUri(true);
	        	Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
	        	if (cursor!=null) {
					cursor.close();
				}
			}
			
	        if (state0==5 || state1==5) {
	        	Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
	        	if (cursor!=null) {
					cursor.close();
				}else {
					return false;
				}
			}
			return state0==5 || state1==5;
		} catch (Exception e) {
			return !exception;
		}
	}
	@Override
	public int deleteContact(Context ctx, String name, String number, int slot, int index) {
		if (PhoneSimManager.getSimState(ctx, slot) != 5) {// 无卡时不执行提供者
			return 0;
		}
		ContentResolver resolver = ctx.getContentResolver();
		try {
			// The SIM record is addressed by appending index to the slot's URI; slot 1 selects the
			// second-card URI and any other slot the first.
			Uri uri = Uri.withAppendedPath(getUri(slot==1?true:false), String.valueOf(index));
			return resolver.delete(uri, null, null);
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public int updateContact(Context ctx, String oldname, String oldnumber, String newName, String newNumbers, int slot, int index) {
		boolean subsim = slot==1?true:false;
		try {
			// The record is addressed by appending index to the URI, and the extra number and
			// email fields are blanked. Unlike delete, no SIM state check is made first.
			Uri uri = Uri.withAppendedPath(getUri(subsim), String.valueOf(index));
			ContentValues values = new ContentValues();
			values.put("recordNumber", String.valueOf(index));
			values.put("number1", "");
			values.put("number2", "");
			values.put("emails", "");
	        values.put("name", newName);
	        values.put("number", PhoneSimManager.normalizePhoneNumber(newNumbers));
			return ctx.getContentResolver().update(uri, values, null, null);
		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public int getSlotIndex(Cursor c) {
		int slot = -1;
		String acount = c.getString(c.getColumnIndex("account_type"));
		if(acount!=null)
		{
			// "subsim" is tested first because it also ends with "sim": a value ending in "subsim"
			// gives 1, where the reverse order would give 0.
			if(acount.endsWith("subsim"))
				slot = 1;
			else if(acount.endsWith("sim"))
				slot = 0;
		}
		return slot;
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public int getIndexFromCursor(Cursor c) {
		// sourceid is read as an int; getColumnIndex needs that column in the cursor, and the
		// projection above supplies it.
		return c.getInt(c.getColumnIndex("sourceid"));
	}
	
	@Override
	public Uri insertContact(Context ctx, String name, String number, int slot) {
		try {
			Uri contentUri = getUri(slot==1);
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("number", number);
			return ctx.getContentResolver().insert(contentUri, values);
		} catch (Exception e) {
		}
		return null;
	}
}
