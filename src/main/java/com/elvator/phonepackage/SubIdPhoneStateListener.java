/*
 * Binds a PhoneStateListener to one SIM by writing that SIM's subscription ID into the framework's
 * private mSubId field. The field is looked up once and shared by all instances.
 * SmsDispatcher.querySubId turns a slot into a subscription ID, and the code treats -1 as no
 * subscription. Ringing calls are blocked or announced, and silenceCalls follows the off-hook and
 * idle states.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SubIdPhoneStateListener extends PhoneStateListener {
	/**
	 * Null when the platform's PhoneStateListener declares no mSubId field.
	 */
	private final static Field subIdField = SubscriptionPhoneStateListener.findField(PhoneStateListener.class, "mSubId");
	
	private Context context = null;
	private int slot = -1;
	
	/**
	 * Throws UnsupportedOperationException when mSubId is unavailable, so the caller must choose
	 * another listener type. Errors while writing the field are only logged by setFieldValue.
	 */
	public SubIdPhoneStateListener(Context context, int slot){
		this.context = context;
		this.slot = slot;
		
		if (subIdField != null) {
			if (!subIdField.isAccessible()) {
				subIdField.setAccessible(true);
			}
			
			long subId = SmsDispatcher.querySubId(slot);
			
			SubscriptionPhoneStateListener.setFieldValue(this, subIdField, subId);
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        
        long subId = SmsDispatcher.querySubId(slot);
        // Skips the lookup when the slot has no subscription, and uses the long-argument
        // operator-name and subscriber-ID methods.
        if (subId != -1) {
	        try { 
	        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            Class<?> procMtkClz = telephonyManager.getClass();
	            Method gemIMSIMethod = procMtkClz.getMethod("getNetworkOperatorName", long.class);
	            
	            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager, subId);
	            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
	            	operatorName = operatorNameTmp.substring(2);
	            } else {
	            	Method imsiMtkMethod = procMtkClz.getMethod("getSubscriberId", long.class);
	                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager, subId); 
	                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	operatorName = "";
	        }
        }
        
        return operatorName;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			BlacklistDatabase.getInstance(context);
			
			if (BlacklistDatabase.isBlocked(incomingNumber, 0)) {
				BlacklistDatabase.silenceAndDeleteCall(context, incomingNumber);
			} else {
				// If the slot now has no subscription, the other slot is announced: slot 0 with ID
				// -1 is reported as slot 1, and slot 1 as slot 0.
				int currentSlot = slot;
				long subId = SmsDispatcher.querySubId(slot);
				if (subId == -1) {
					currentSlot = 1 - currentSlot;
				}
				
				CustomBroadcastReceiver.announceSimIncoming(context, currentSlot, incomingNumber);
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
		}
	}
}
