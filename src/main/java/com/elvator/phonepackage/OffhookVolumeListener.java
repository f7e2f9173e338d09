/*
 * Reacts to a settings reload by reading the OffhookUpVolumnEnabled flag, which defaults to false.
 * It then starts CallVolumeGuard monitoring, or clears the saved volumes, for the registered call
 * service, and does nothing when no call service is set.
 */
package com.elvator.phonepackage;

import com.elvator.common.SettingsReloadListener;
import com.elvator.common.SpeakManager;

final class OffhookVolumeListener implements SettingsReloadListener {
	@Override
	public final void onSettingsReloaded() {
		boolean enabled = SpeakManager.getInstance().getBool("OffhookUpVolumnEnabled", false);
		PhoneCallService service = CallServiceManager.getInstance()
				.getCallService();
		if (service != null) {
			if (enabled) {
				CallVolumeGuard.startMonitoring(service);
			} else {
				CallVolumeGuard.clearSavedVolumes(service);
			}
		}
	}
}
