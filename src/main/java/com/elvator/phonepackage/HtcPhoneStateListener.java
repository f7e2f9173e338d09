/*
 * Reports incoming calls on a two-SIM phone whose SIMs are told apart by phone-type numbers read
 * by reflection from a vendor telephony class. onCallStateChangedExt takes such a phone type and
 * maps it to slot 0 when it equals the main type, else slot 1. It then blocks or announces the
 * call and updates BlacklistDatabase.silenceCalls. getOperatorName uses the same main and sub
 * types for its carrier queries.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class HtcPhoneStateListener extends PhoneStateListener {
    private Context context = null;

    public HtcPhoneStateListener(Context context)
    {
    	this.context = context;
    }
    
    /**
     * Returns the vendor's default main phone type, or -1 when the class or method is missing or
     * the call fails.
     */
    private static int getMainPhoneType() {
        int phoneType = -1;
        try {
        	Method m1 = Class.forName("com.htc.service.HtcTelephonyManager").getMethod("getDefMainPhoneType");
            phoneType = (Integer) m1.invoke(null);
        } catch (Exception ex) {
            
        }
        
        return phoneType;
    }
    
    public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try { 
        	// Slot 1 uses the sub phone type; any other slot uses the main one.
        	int phoneType = slot == 1 ? getSubPhoneType() : getMainPhoneType();
        	Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        	Method gemIMSIMethod = null;
        	// Tries the int overload with the standard name first, falling back to the Ext variant
        	// when it is absent; the subscriber ID lookup below does the same.
        	try {
        		gemIMSIMethod = TelephonyManager.class.getMethod("getNetworkOperatorName", new Class[]{int.class});
        	} catch (Exception e) {
        		gemIMSIMethod = TelephonyManager.class.getMethod("getNetworkOperatorNameExt", new Class[]{int.class});
        	}
        	
            String operatorNameTmp = (String) gemIMSIMethod.invoke(telephonyManager, new Object[]{phoneType});
            if (operatorNameTmp != null && operatorNameTmp.contains("中国")) {
            	operatorName = operatorNameTmp.substring(2);
            } else {
            	Method imsiMtkMethod = null;
            	try {
            		imsiMtkMethod = TelephonyManager.class.getMethod("getSubscriberId", new Class[]{int.class});
            	} catch (Exception e) {
            		imsiMtkMethod = TelephonyManager.class.getMethod("getSubscriberIdExt", new Class[]{int.class});
            	}
            	
                String gemIMSI  = (String) imsiMtkMethod.invoke(telephonyManager, new Object[]{phoneType}); 
                operatorName = PhoneCallHelper.getOperatorName(gemIMSI);
            }
        } catch (Exception e) {
        }
        
        return operatorName;
    }
    
    private static int getSubPhoneType() {
        int phoneType = -1;
        try {
        	Method m1 = Class.forName("com.htc.service.HtcTelephonyManager").getMethod("getDefSubPhoneType");
            phoneType = (Integer) m1.invoke(null);
        } catch (Exception ex) {
            
        }
        
        return phoneType;
    }
    
    /**
     * Not an override of the framework callback, so callers supply the phone type; the base
     * onCallStateChanged is still invoked with the state and number.
     */
    public final void onCallStateChangedExt(int state, String incomingNumber, int phoneType) {
		super.onCallStateChanged(state, incomingNumber);
		
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			BlacklistDatabase.getInstance(context);
			if (BlacklistDatabase.isBlocked(incomingNumber, 0)) {
				BlacklistDatabase.silenceAndDeleteCall(context, incomingNumber);
			} else {
				// A phone type equal to the main type is slot 0. Anything else, including -1 from
				// a failed lookup while the main type is valid, becomes slot 1.
				int slot = phoneType == getMainPhoneType() ? 0 : 1; 
				CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
		}
	}
}
