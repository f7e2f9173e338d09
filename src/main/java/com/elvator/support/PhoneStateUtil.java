package com.elvator.support;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The phone's call state as the telephony service reports it. */
public final class PhoneStateUtil {
	private PhoneStateUtil() {
	}

	/** An incoming call is ringing. */
	public static boolean isRinging(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}
}
