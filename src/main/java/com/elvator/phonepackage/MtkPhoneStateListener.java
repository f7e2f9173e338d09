/*
 * Tracks call state for one SIM slot and reads its carrier through a vendor TelephonyManagerEx
 * obtained by reflection from its getDefault method. Ringing numbers are blocked through
 * BlacklistDatabase or announced for the stored slot. Off-hook and idle toggle the shared
 * silenceCalls flag.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class MtkPhoneStateListener extends PhoneStateListener {

	private Context context = null;
	private int slot = -1;
	
	public MtkPhoneStateListener(Context context, int slot) {
		this.context = context;
		this.slot = slot;
	}
	
	/**
	 * Uses the slot's network operator name, dropping its first two characters when it contains
	 * the checked prefix. Otherwise the slot's subscriber ID goes to PhoneCallHelper, and errors
	 * yield the empty string.
	 */
	public static String getOperatorName(int slot) {
        String operatorName = "";
        try {
            Class<?> telephonyManagerEx = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Object telephonyManager = telephonyManagerEx.getMethod("getDefault").invoke(null);
            Class<?> procMtkClz = telephonyManager.getClass();
            Method gemIMSIMethod = procMtkClz.getMethod("getNetworkOperatorName", new Class[]{int.class});
            
            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager, new Object[]{slot});
            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
            	operatorName = operatorNameTmp.substring(2);
            } else {
            	Method imsiMtkMethod = procMtkClz.getMethod("getSubscriberId", new Class[]{int.class});
                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager, new Object[]{slot}); 
                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
            }
        } catch (Exception e) {
        }

        return operatorName;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		// Blocked numbers are silenced and deleted; others are announced with the slot given at
		// construction.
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
