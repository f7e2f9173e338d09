/*
 * Per-slot call-state listener that blacklists or announces ringing calls, with two ways to check
 * that this slot is the ringing one before it announces. It also offers two reflective
 * operator-name lookups, one through per-slot phone services and one through slot-indexed
 * TelephonyManager methods, each falling back to an IMSI-based name. Off-hook and idle only set
 * and clear the shared BlacklistDatabase.silenceCalls flag.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;

import java.lang.reflect.Method;

public final class MsimCallListener extends PhoneStateListener
{
    private Context context = null;
    private int slot = -1;
    
    public MsimCallListener(Context context,int slot)
    {
        this.context = context;
        this.slot = slot;
        
    }

	public static String getOperatorName(Context context, int slot) {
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
	
	/**
	 * For a name containing "中国" the first two characters are dropped, so "中国XX" becomes "XX". A
	 * null or other name is replaced by the IMSI mapping from getSubscriberIdDs, and reflection
	 * errors give an empty string.
	 */
	public static String getOperatorNameDs(Context context, int slot) {
		String operatorName = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class clazz = tm.getClass();
			Method m = clazz.getMethod("getNetworkOperatorNameDs", int.class);

			operatorName = (String) m.invoke(tm, slot);
			if (operatorName != null && operatorName.contains("中国")) {
				operatorName = operatorName.substring(2);
			}else {
				m = clazz.getMethod("getSubscriberIdDs",int.class);
				String iMSI = (String) m.invoke(tm,slot);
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
			else {
				// On the Ds SIM type the phone_msim binder is fetched through the hidden
				// ServiceManager, and the call is announced only if that service reports this slot
				// ringing. Any failure there drops the announcement without notice.
				if (PhoneSimManager.getSimType(context) == PhoneSimManager.simTypeDs) {
					try {
						Method m = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
						Object mobj = m.invoke(null,"phone_msim");
						ITelephonyMSim itelephobj = ITelephonyMSim.Stub.asInterface((IBinder) mobj);
						if (itelephobj.isRinging(slot)) {
							int mSubId = slot;
							CustomBroadcastReceiver.announceSimIncoming(context, mSubId, number);
						}
					} catch (Exception e) {
					}
				} else {
					// Otherwise a system setting holds a slot value. A value of -1, or one
					// matching this listener's slot, leads to an announcement that passes the
					// setting's value. So with value 1 only the slot-1 listener announces, and
					// with -1 every listener announces slot -1.
					int slotValue = Settings.System.getInt(context.getContentResolver(),
							"android.wallpaper.settings_systemui_transparency", -1);
					if (slotValue == -1 || slotValue == slot) {
						CustomBroadcastReceiver.announceSimIncoming(context, slotValue, number);
					}
				}
			}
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
