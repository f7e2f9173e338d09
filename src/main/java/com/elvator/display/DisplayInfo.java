package com.elvator.display;

import android.content.res.Resources;

/** The display's brightness range. */
public final class DisplayInfo {
	private DisplayInfo() {
	}

	/** The system's maximum brightness setting, 255 where the system does not say. */
	public static int getMaxBrightness() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
		return id != 0 ? res.getInteger(id) : 255;
	}
}
