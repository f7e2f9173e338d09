/*
 * Clears queued speech from the shared SpeakManager when an outgoing call starts or the phone
 * begins ringing, and ignores all other broadcasts.
 */
package com.elvator.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

final class CallStateReceiver extends BroadcastReceiver {
	final ContentDetailView view;

	private CallStateReceiver(ContentDetailView view) {
		this.view = view;
	}

	CallStateReceiver(ContentDetailView view, byte unused) {
		this(view);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		if (action != null) {
			if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
				SpeakManager.getInstance().clearRemainSpeakItems();
			} else {
				if (!action.equals("android.intent.action.PHONE_STATE")) {
					return;
				}
				// Phone state broadcasts carry the state in the "state" extra; only the ringing
				// value clears speech, so offhook and idle leave it queued.
				String state = bundle.getString("state");
				if ((state != null)
						&& (state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
					SpeakManager.getInstance().clearRemainSpeakItems();
				}	
			}	
		}		
	}
}
