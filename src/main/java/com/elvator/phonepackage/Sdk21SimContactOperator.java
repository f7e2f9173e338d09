package com.elvator.phonepackage;

import android.content.Context;
import android.net.Uri;

/**
 * SIM contacts on Android 5 and later: the platform's phone book of each subscription
 * (content://icc/adn/subId/&lt;id&gt;), mirrored under the SIM accounts "SIM1" and "SIM2".
 */
final class Sdk21SimContactOperator extends AccountSimContactOperator {
	private final Context context;

	Sdk21SimContactOperator(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	Uri getUri(Context context, int slot) {
		int subId = PhoneCallHelper.getSubIdBySlot(context != null ? context : this.context, slot);
		return subId < 0 ? null : Uri.parse("content://icc/adn/subId/" + subId);
	}

	@Override
	String getAccountType(int slot) {
		return "com.android.sim";
	}

	@Override
	String getAccountName(int slot) {
		return slot == 0 ? "SIM1" : "SIM2";
	}
}
