package com.elvator.phonepackage;

import android.content.Context;
import android.net.Uri;

/**
 * SIM contacts of phones with the per-slot phone books content://icc0/adn and content://icc1/adn,
 * mirrored under the SIM account "com.android.sim" named "SIM1" and "SIM2".
 */
final class GenericSimContactOperator extends AccountSimContactOperator {
	@Override
	Uri getUri(Context context, int slot) {
		return Uri.parse(slot == 1 ? "content://icc1/adn" : "content://icc0/adn");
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
