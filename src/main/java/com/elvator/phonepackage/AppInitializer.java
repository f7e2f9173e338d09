package com.elvator.phonepackage;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

/**
 * Process-wide setup when the application starts, before any screen: services and receivers started
 * without a screen find the application context in DeviceInfo and the speech manager.
 */
final class AppInitializer {
	private AppInitializer() {
	}

	static void init() {
		PPApplication app = PPApplication.getInstance();
		DeviceInfo.attachContext(app);
		SpeakManager.getInstance().setContext(app);
	}
}
