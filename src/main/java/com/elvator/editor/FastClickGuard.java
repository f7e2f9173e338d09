package com.elvator.editor;

import android.os.SystemClock;

/** Swallows a repeated action: a second call within a second of the last one counts as a fast click. */
final class FastClickGuard {
	private static long lastClickTime = 0;

	private FastClickGuard() {
	}

	static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = lastClickTime != 0 && now - lastClickTime < 1000L;
		lastClickTime = now;
		return fast;
	}
}
