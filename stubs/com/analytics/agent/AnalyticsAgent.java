package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for the outside analytics agent: it records and sends nothing.
 */
public final class AnalyticsAgent {
	private AnalyticsAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
