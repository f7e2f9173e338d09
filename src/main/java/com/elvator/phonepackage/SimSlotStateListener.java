/*
 * Handles call state for one SIM slot and reads carrier details from a per-slot telephony system
 * service. The constructor stores the slot used when announcing ringing calls, unless
 * BlacklistDatabase blocks the number. Off-hook and idle set and clear silenceCalls.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class SimSlotStateListener extends PhoneStateListener {

	private Context context = null;
	private int slot = -1;
	
	public SimSlotStateListener(Context context, int slot) {
		this.context = context;
		this.slot = slot;
	}
	
	/**
	 * Slot 1 reads the "phone1" service and any other slot reads "phone0"; each service's
	 * no-argument operator-name and subscriber-ID methods are called by reflection. A missing
	 * service or method returns the empty string.
	 */
	public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try { 
        	Object telephonyManager = slot == 1 ? context.getSystemService("phone1") : context.getSystemService("phone0");
            Class<?> procMtkClz = telephonyManager.getClass();
            Method gemIMSIMethod = procMtkClz.getMethod("getNetworkOperatorName");
            
            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager);
            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
            	operatorName = operatorNameTmp.substring(2);
            } else {
            	Method imsiMtkMethod = procMtkClz.getMethod("getSubscriberId");
                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager); 
                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
            }
        } catch (Exception e) {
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
				CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
		}
	}
}
