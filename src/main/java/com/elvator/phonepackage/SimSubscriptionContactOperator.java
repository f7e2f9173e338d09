package com.elvator.phonepackage;

import android.content.Context;
import android.net.Uri;

/**
 * SIM contacts of multi-SIM phones before Android 5 with one phone book per subscription
 * (content://icc/adn/subId/&lt;id&gt;), mirrored under one SIM account type with the names "SIM1" and
 * "SIM2".
 */
class SimSubscriptionContactOperator extends AccountSimContactOperator {
	@Override
	Uri getUri(Context context, int slot) {
		int subId = PhoneCallHelper.getSubIdBySlot(context, slot);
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
