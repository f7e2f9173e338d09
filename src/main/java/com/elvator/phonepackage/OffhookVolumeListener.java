package com.elvator.phonepackage;

import com.elvator.common.SettingChangeListener;
import com.elvator.common.SpeakManager;

final class OffhookVolumeListener implements SettingChangeListener {
	@Override
	public final void onSettingChanged() {
		// The setting defaults to off. With no call service, the change is ignored until the next
		// callback.
		boolean enabled = SpeakManager.getInstance2().getBool("OffhookUpVolumnEnabled", false);
		PhoneCallService service = CallServiceManager.getInstance()
				.getCallService();
		if (service != null) {
			if (enabled) {
				OffhookVolumeControl.enable(service);
			} else {
				OffhookVolumeControl.disable(service);
			}
		}
	}
}
