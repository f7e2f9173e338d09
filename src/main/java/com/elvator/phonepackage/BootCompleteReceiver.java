package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the call service when the phone has booted; the service then waits longer before it
 * registers its call-state listeners, since the SIMs may not be ready yet.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	static boolean startedOnBoot = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startedOnBoot = true;
			context.startService(new Intent(context, PhoneCallService.class));
		}
	}
}
