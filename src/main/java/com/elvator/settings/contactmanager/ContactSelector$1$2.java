package com.elvator.settings.contactmanager;

import com.elvator.support.dialog.TextResultListener;

/**
 * The typed text becomes the search key for the contact query.
 */
final class ContactSelector$1$2 implements TextResultListener {
	@Override
	public final void onTextResult(String result) {
		ContactSelector.queryContacts(outer.selector, result);
	}

	ContactSelector$1$2(ContactSelector$1 controller) {
		outer = controller;
	}

	final ContactSelector$1 outer;

}
