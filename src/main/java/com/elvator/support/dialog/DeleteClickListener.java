/*
 * A tap on the delete label acts like a left swipe: it removes the last character, or runs the
 * base swipe when the field is empty.
 */
package com.elvator.support.dialog;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	final TextInputDialog owner;

	DeleteClickListener(TextInputDialog textInputDialog) {
		owner = textInputDialog;
	}

	@Override
	public final void onClick(View v) {
		owner.onSwipeLeft();
	}
}
