package com.base.app;

import android.app.Activity;

/**
 * Stand-in for the outside library hook that every screen attaches itself to on creation; the
 * library is not to be had, and the stand-in does nothing.
 */
public final class ActivityHook {
	private ActivityHook() {
	}

	public static void attach(Activity activity) {
	}
}
