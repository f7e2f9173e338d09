package com.elvator.phonepackage;

import android.content.Context;
import android.net.Uri;

/**
 * SIM contacts kept in the phone books content://icc/adn (card one) and content://icc2/adn (card two),
 * mirrored under a SIM account type per card.
 */
final class SimAccountContactOperator extends AccountSimContactOperator {
	@Override
	Uri getUri(Context context, int slot) {
		return Uri.parse(slot == 1 ? "content://icc2/adn" : "content://icc/adn");
	}

	@Override
	String getAccountType(int slot) {
		return slot == 0 ? "com.android.contacts.sim" : "com.android.contacts.sim2";
	}

	@Override
	String getAccountName(int slot) {
		return slot == 0 ? "SIM" : "SIM2";
	}
}
