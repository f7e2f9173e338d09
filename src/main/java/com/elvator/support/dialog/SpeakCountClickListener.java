/*
 * A tap on the count label gives the same character-count readout as a single tap, passing no
 * event.
 */
package com.elvator.support.dialog;

import android.view.View;

final class SpeakCountClickListener implements View.OnClickListener {
	final TextInputDialog owner;

	SpeakCountClickListener(TextInputDialog textInputDialog) {
		owner = textInputDialog;
	}

	@Override
	public final void onClick(View v) {
		owner.onSingleTapUp(null);
	}

}
