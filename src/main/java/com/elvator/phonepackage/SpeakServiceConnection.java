/*
 * Shared connection to the speech service. On connect it stores the service proxy in
 * CallServiceManager.speakService and hands it to SpeakManager. It answers a pending call if
 * speakBound was set, then registers the off-hook volume listener and runs it once so the current
 * setting takes effect. On disconnect it clears the proxy and passes null to SpeakManager, which
 * allows bindSpeakService to bind again.
 */
package com.elvator.phonepackage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

final class SpeakServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder svc) {
		com.elvator.phonepackage.CallServiceManager.speakService = ISpeakService.Stub.asInterface(svc);
		SpeakManager.getInstance().onServiceAttached(
				com.elvator.phonepackage.CallServiceManager.speakService, DeviceInfo.appContext,
				com.elvator.phonepackage.CallServiceManager.speakConnection);
		
		if (com.elvator.phonepackage.CallServiceManager.speakBound) {
			PhoneCallService.answerIncomingCall(null);
			// Cleared after answering, so a reconnect does not answer a call a second time.
			com.elvator.phonepackage.CallServiceManager.speakBound = false;
		}
		SpeakManager.getInstance().setListener(com.elvator.phonepackage.CallServiceManager.offhookListener);
		// Called directly because registering the listener does not apply the current setting by
		// itself.
		com.elvator.phonepackage.CallServiceManager.offhookListener.onSettingsReloaded();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		com.elvator.phonepackage.CallServiceManager.speakService = null;
		SpeakManager.getInstance().onServiceAttached(
				com.elvator.phonepackage.CallServiceManager.speakService, DeviceInfo.appContext,
				com.elvator.phonepackage.CallServiceManager.speakConnection);
	}
}
