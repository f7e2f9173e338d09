/*
 * Uses the same call-state routing as the other per-slot listeners: a ringing number that
 * isBlocked accepts is silenced and deleted, any other is announced with this listener's slot, and
 * off-hook and idle set or clear BlacklistDatabase.silenceCalls. The operator lookup differs
 * because it gets the per-slot telephony object from a vendor factory class by reflection.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class MiuiCallListener extends PhoneStateListener
{
    private Context context = null;
    private int slot = -1;
    
    public MiuiCallListener(Context context,int slot)
    {
        this.context = context;
        this.slot = slot;
        
    }

	/**
	 * getDefault is invoked statically with the slot number, and if the class or a method is
	 * absent the exception path returns an empty string. A null name, or one without "中国", is
	 * replaced by the IMSI-based name from PhoneCallHelper.
	 */
	public static String getOperatorName(int slot) 
	{
		String operatorName = "";
		try {
			Class lo = Class.forName("miui.telephony.TelephonyManagerFactory");
			Method m = lo.getMethod("getDefault", int.class);
			Object obtm = m.invoke(null, slot);

			Class clazz = obtm.getClass();
			m = clazz.getMethod("getNetworkOperatorName");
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
