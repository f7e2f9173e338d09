/*
 * Listens for call-state changes on one SIM slot. A ringing number is either sent to the
 * blacklist's silence-and-delete path or announced as an incoming call tagged with this slot.
 * Off-hook and idle only set or clear the shared static BlacklistDatabase.silenceCalls flag. The
 * static operator lookup reads the network operator name by reflection on a per-slot phone service
 * and falls back to a name derived from the IMSI.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class DualSimCallListener extends PhoneStateListener
{
    private Context context = null;
    private int slot = -1;
    
    public DualSimCallListener(Context context,int slot)
    {
        this.context = context;
        this.slot = slot;
        
    }

	/**
	 * Slot 1 uses the "phone2" service and every other slot uses "phone". A null name, or one
	 * without "中国", is replaced by PhoneCallHelper's IMSI-based name, and any reflection failure
	 * yields an empty string.
	 */
	public static String getOperatorName(Context context, int slot) 
	{
		String operatorName = "";
		try {
			Object obtm = null;
			if (slot==1) {
				obtm = context.getSystemService("phone2");
			}else {
				obtm = context.getSystemService("phone");
			}
			Class clazz = obtm.getClass();
			Method m = clazz.getMethod("getNetworkOperatorName");

			operatorName = (String) m.invoke(obtm);
			if (operatorName == null || !operatorName.contains("中国")) {
				m = clazz.getMethod("getSubscriberId");
				String iMSI = (String) m.invoke(obtm);
				return PhoneCallHelper.getOperatorName(iMSI);
			}
		} catch (Exception e) {
			operatorName = "";
		}
		return operatorName;
	}

    @Override
    public void onCallStateChanged(int state, String number)
    {
        super.onCallStateChanged(state, number);
        
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// The instance returned here is not kept; the static isBlocked check that follows does
			// the lookup.
			BlacklistDatabase.getInstance(context);
			if (BlacklistDatabase.isBlocked(number, 0))
				BlacklistDatabase.silenceAndDeleteCall(context, number);
			else
				CustomBroadcastReceiver.announceSimIncoming(context, slot, number);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			BlacklistDatabase.silenceCalls = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			BlacklistDatabase.silenceCalls = false;
			break;
		}
    }
}
