// Stand-in for the vendor class com.yulong.android.telephony.CPPhoneStateListener, present only in
// that maker's phones, where its dual-SIM telephony calls it back. Nothing calls it here.
package com.yulong.android.telephony;

public class CPPhoneStateListener {
	public CPPhoneStateListener() {
	}

	/** The call state of SIM slot (1 or 2) changed. */
	public void onDualCallStateChanged(int state, String incomingNumber, int slot) {
	}
}
