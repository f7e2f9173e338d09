/*
 * Binds a PhoneStateListener to one SIM on platforms whose listener declares private mSubscription
 * and multiMode fields, setting both by reflection in the constructor. It also provides findField
 * and setFieldValue, which SubIdPhoneStateListener reuses. Ringing numbers are blocked through
 * BlacklistDatabase or announced for the slot, and off-hook and idle set and clear silenceCalls.
 * getOperatorName reads the carrier from the "phone_msim" system service.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SubscriptionPhoneStateListener extends PhoneStateListener {
	/**
	 * Both are looked up once at class load, and either is null when its field is absent.
	 */
	private final static Field subscriptionField = SubscriptionPhoneStateListener.findField(PhoneStateListener.class, "mSubscription");
	private final static Field multiModeField = SubscriptionPhoneStateListener.findField(PhoneStateListener.class, "multiMode");
	
	private Context context = null;
	private int slot = -1;
	
	public SubscriptionPhoneStateListener(Context context, int slot){
		this.context = context;
		this.slot = slot;
		
		// mSubscription is required, and its absence throws UnsupportedOperationException;
		// multiMode is optional because setFieldValue skips a null field.
		if (subscriptionField != null) {
			if(!subscriptionField.isAccessible()) {
				subscriptionField.setAccessible(true);
			}

			SubscriptionPhoneStateListener.setFieldValue(this, subscriptionField, slot);
			SubscriptionPhoneStateListener.setFieldValue(this, multiModeField, true);
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Asks the "phone_msim" service for the slot's operator name, stripping two leading characters
	 * when it contains the checked prefix. Otherwise it maps the subscriber ID through
	 * PhoneCallHelper, and any failure gives the empty string.
	 */
	public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try { 
        	Object telephonyManager = context.getSystemService("phone_msim");
            Class<?> procMtkClz = telephonyManager.getClass();
            Method gemIMSIMethod = procMtkClz.getMethod("getNetworkOperatorName", int.class);
            
            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager, slot);
            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
            	operatorName = operatorNameTmp.substring(2);
            } else {
            	Method imsiMtkMethod = procMtkClz.getMethod("getSubscriberId", int.class);
                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager, slot); 
                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
            }
        } catch (Exception e) {
        }
        
        return operatorName;
	}
	
	/**
	 * Searches only fields declared by cls itself, not inherited ones. An empty name, a security
	 * refusal or a missing field returns null; the last two also log a warning.
	 */
	public static Field findField(Class<?> cls, String fieldName) {
        Field field = null;
        if (fieldName.length() != 0) {
            try {
            	field = cls.getDeclaredField(fieldName);
            }
            catch (SecurityException e) {
            	Log.w("Util_", e.getCause());
            } catch (NoSuchFieldException e) {
            	Log.w("Util_", fieldName + ", no such field.");
            }
        }
        
        return field;
    }
	
	/**
	 * Does nothing for a null field; access or type errors are logged with the exception's class
	 * name and otherwise ignored.
	 */
	public static void setFieldValue(Object object, Field field, Object value) {
        if (field != null) {
            try {
            	field.set(object, value);
            } catch (Exception e) {
            	Log.e("Util_", "Exception in setFieldValue: " + e.getClass().getSimpleName());
            }
        }
    }
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			BlacklistDatabase.getInstance(context);
			
			if (BlacklistDatabase.isBlocked(incomingNumber, 0)) {
				BlacklistDatabase.silenceAndDeleteCall(context, incomingNumber);
			} else {
				CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
		}
	}
}
