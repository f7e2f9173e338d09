package com.elvator.common;

/** Told when SpeakManager has reloaded the speech service's settings. */
public interface SettingsReloadListener {
	void onSettingsReloaded();
}
