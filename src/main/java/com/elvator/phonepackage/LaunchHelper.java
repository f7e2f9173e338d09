package com.elvator.phonepackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Places a call through the system's call intent. */
final class LaunchHelper {
	private LaunchHelper() {
	}

	/** tag names the callee (a contact name, or null) for the caller's own records. */
	static void launchCall(Activity activity, String tag, String number) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
