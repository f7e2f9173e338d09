/*
 * Imports SIM phonebook contacts into the phone as a TaskCallback run under ProgressTaskDialog.
 * getResultCode does the work for each requested slot: it reads records through reflection, adds
 * those not already present and counts successes in importedCount. shouldAbort then logs that
 * count and returns true, and shouldRetry always returns false.
 */
package com.elvator.phonepackage;

import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TaskCallback;

final class SimImportTask implements TaskCallback {
	final int[] simIndexes;
	final ContactActivity activity;
	
	SimImportTask(ContactActivity contactActivity, int[] index)
	{
		activity = contactActivity;
		simIndexes = index;
		importedCount = 0;
	}

	/**
	 * Shared across all slots, so importing 3 contacts from slot 0 and 2 from slot 1 reports 5.
	 */
	private int importedCount;
	
	@Override
	public void onCancelled() {
		
	}

	@Override
	public Integer getResultCode() {
		for (int i = 0; i < simIndexes.length; i++) {
			int slot = simIndexes[i];
			String simInfo = "simphonebook";

			int subId = PhoneCallHelper.getSubIdBySlot(activity, slot);
			// A slot with no subscription id is skipped, not treated as a failure.
			if (subId == -1)
				continue;
			
			try {
                // reads the SIM's ADN records through the hidden IIccPhoneBook service
                IBinder binder = PhoneCallHelper.getServiceBinder(simInfo);

                Class<?> stubClazz = Class.forName("com.android.internal.telephony.IIccPhoneBook$Stub");
                Method asInterface = stubClazz.getMethod("asInterface", IBinder.class);
                Object iccPhoneBookInterface = asInterface.invoke(null, new Object[] { binder });
                Method getAdnRecordsInEf = stubClazz.getMethod("getAdnRecordsInEfForSubscriber",
                        new Class[] { int.class, int.class });
                int efId = 0x6F3A;

                List<?> records = (List<?>) getAdnRecordsInEf.invoke(iccPhoneBookInterface,
                        new Object[] { Integer.valueOf(subId), Integer.valueOf(efId) });
                
                Field numField = null;
                Field nameField = null;
                Class<?> clazz = null; 
                for (Object obj : records) {
                    // The record class and its two private fields are looked up once from the
                    // first record and reused for every later record.
                    if (clazz == null) {
                        clazz = obj.getClass();
                        nameField = clazz.getDeclaredField("mAlphaTag");
                        nameField.setAccessible(true);
                        numField = clazz.getDeclaredField("mNumber");
                        numField.setAccessible(true);
                    }
                    
                    String name = (String) nameField.get(obj);
                    String number = (String) numField.get(obj);
                    
                    // Entries lacking a name or number are skipped, as are those hasContact
                    // already finds, so rerunning an import adds no copies of matching contacts.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                        if (!activity.hasContact(name, number)) {
                            if (PhoneCallHelper.addContact(activity, name, null, null, new String[] { number })) {
                                importedCount += 1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends the whole task with -1 and leaves contacts added from earlier
                // slots or records in place; otherwise 200 is returned after all slots.
                e.printStackTrace();
                return -1;
            }
		}
		return 200;
	}

	@Override
	public boolean shouldRetry(int resultCode) {
		return false;
	}

	@Override
	public boolean shouldAbort() {
		AppConfig.logWarning("导入成功，共导入" + importedCount + "个联系人");
		return true;
	}
}
