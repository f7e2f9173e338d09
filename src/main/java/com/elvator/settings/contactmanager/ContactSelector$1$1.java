package com.elvator.settings.contactmanager;

import com.elvator.support.dialog.TextResultListener;

/**
 * The typed number goes straight to SIM choice with no contact name.
 */
final class ContactSelector$1$1 implements TextResultListener {
	@Override
	public final void onTextResult(String result) {
		ContactSelector.openSimSelection(outer.selector, null, result);
	}

	ContactSelector$1$1(ContactSelector$1 controller) {
		outer = controller;
	}

	final ContactSelector$1 outer;

}
