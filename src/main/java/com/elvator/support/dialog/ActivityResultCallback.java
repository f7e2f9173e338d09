/*
 * Passes the dialog's current text to the listener only when the dialog closed positively; a
 * negative result or a null listener does nothing.
 */
package com.elvator.support.dialog;

final class ActivityResultCallback implements ResultListener {
	final TextResultListener listener;
	final TextInputDialog owner;

	ActivityResultCallback(TextResultListener textResultListener, TextInputDialog textInputDialog) {
		listener = textResultListener;
		owner = textInputDialog;
	}

	@Override
	public final void onResult(boolean isPositive) {
		if (isPositive && listener != null) {
			listener.onTextResult(owner.getText());
		}
	}
}
