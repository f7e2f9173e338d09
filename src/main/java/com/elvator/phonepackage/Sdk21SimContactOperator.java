package com.elvator.phonepackage;

import android.content.Context;

/**
 * SIM contacts on Android 5 and later: the platform's phone book of each subscription, the same
 * as SimSubscriptionContactOperator's.
 */
final class Sdk21SimContactOperator extends SimSubscriptionContactOperator {
	Sdk21SimContactOperator(Context context) {
	}
}
