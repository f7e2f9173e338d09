/*
 * Receives dual-SIM call-state callbacks from a vendor listener base class that numbers the SIMs 1
 * and 2. Ringing numbers are blocked through BlacklistDatabase or announced with a zero-based
 * slot. Off-hook and idle set and clear silenceCalls. For the second SIM the state is also
 * rebroadcast to CustomBroadcastReceiver, and getOperatorName reads carrier data from the vendor
 * telephony manager by reflection.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yulong.android.telephony.CPPhoneStateListener;

public final class YulongPhoneStateListener extends CPPhoneStateListener {

	private Context context = null;
	
	public YulongPhoneStateListener(Context context) {
		this.context = context;
	}
	
	/**
	 * Passes slot unchanged to the dual-SIM methods and strips two leading characters from names
	 * containing the checked prefix. Otherwise it maps the subscriber ID through PhoneCallHelper
	 * and returns the empty string on failure.
	 */
	public static String getOperatorName(int slot) {
		String operatorName = "";
		try {
			Class<?> telephonyManager = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
			Object tm = telephonyManager.getMethod("getDefault").invoke(null);
			String operatorNameTmp = (String) telephonyManager.getMethod("getDualNetworkOperatorName", new Class[]{int.class}).invoke(tm, new Object[]{slot});
            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
            	operatorName = operatorNameTmp.substring(2);
            } else {
                String gemIMSI  = (String) telephonyManager.getMethod("getDualSubscriberId", new Class[]{int.class}).invoke(tm, new Object[]{slot});
                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
            }
		} catch (Exception e) {
		}
		
		return operatorName;
	}
	
	// 1/2为SIM卡1/2
	@Override
	public final void onDualCallStateChanged(int state, String incomingNumber, int slot) {
		super.onDualCallStateChanged(state, incomingNumber, slot);
		
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			BlacklistDatabase.getInstance(context);
			if (BlacklistDatabase.isBlocked(incomingNumber, 0)) {
				BlacklistDatabase.silenceAndDeleteCall(context, incomingNumber);
				
				// Returning here also skips the second-SIM rebroadcast for a blocked call.
				return;
			} else {
				// Converts the 1-based SIM number to a 0-based slot, so SIM 2 is announced as slot
				// 1.
				CustomBroadcastReceiver.announceSimIncoming(context, slot - 1, incomingNumber);
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
		}
		
		// The intent is addressed to CustomBroadcastReceiver by class name and carries the
		// standard TelephonyManager EXTRA_STATE strings. Only the ringing state adds the number,
		// and any other state sends nothing.
		if (slot == 2) {
			Intent intent = new Intent("com.elvator.phonepackage.callstatechangeext");
			intent.setClassName(context, CustomBroadcastReceiver.class.getName());
			
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				intent.putExtra("incoming_number", incomingNumber);
				intent.putExtra("state", TelephonyManager.EXTRA_STATE_RINGING);
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				intent.putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK);
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				intent.putExtra("state", TelephonyManager.EXTRA_STATE_IDLE);
			} else {
				return;
			}
			
			context.sendBroadcast(intent);
		}
	}
}
