/*
 * A tap on the save label runs the dialog's confirm, validation included.
 */
package com.elvator.support.dialog;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final TextInputDialog owner;

	SaveClickListener(TextInputDialog textInputDialog) {
		owner = textInputDialog;
	}

	@Override
	public final void onClick(View v) {
		owner.confirm();
	}
}
