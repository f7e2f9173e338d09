/*
 * Listens for call-state changes on one SIM slot and looks up that slot's carrier name through a
 * vendor telephony method found by reflection. A ringing number is checked against
 * BlacklistDatabase: if blocked it is silenced and deleted, otherwise CustomBroadcastReceiver
 * announces it for this listener's slot. Off-hook and idle states set and clear the shared
 * BlacklistDatabase.silenceCalls flag.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class GeminiPhoneStateListener extends PhoneStateListener {

	private Context context = null;
	private int slot = -1;
	
	public GeminiPhoneStateListener(Context context, int slot) {
		this.context = context;
		this.slot = slot;
	}
	
	/**
	 * Maps the three carrier codes to fixed names, ignoring case. Names containing the checked
	 * prefix lose their first two characters, and any other name is replaced by a lookup of the
	 * slot's subscriber ID through PhoneCallHelper. Any reflection failure returns the empty
	 * string.
	 */
	public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try { 
        	Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> procMtkClz = telephonyManager.getClass();
            Method gemIMSIMethod = procMtkClz.getMethod("getNetworkOperatorNameGemini", int.class);
            
            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager, slot);
            if ("CMCC".equalsIgnoreCase(operatorNameTmp)) {
            	operatorName = "移动";
            } else if ("CUCC".equalsIgnoreCase(operatorNameTmp)) {
            	operatorName = "联通";
            } else if ("CTCC".equalsIgnoreCase(operatorNameTmp)) {
            	operatorName = "电信";
            } else if (operatorNameTmp != null && operatorNameTmp.contains("中国")){
            	operatorName = operatorNameTmp.substring(2);
            } else {
                Method imsiMtkMethod = procMtkClz.getMethod("getSubscriberIdGemini", int.class);
                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager, slot); 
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
			// The returned instance is not kept; the call comes before the static isBlocked
			// lookup.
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
