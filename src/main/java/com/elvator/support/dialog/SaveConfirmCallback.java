/*
 * Handles the answer to the unsaved-changes prompt: yes confirms the edit, and no posts code 1000,
 * which speaks, reports a cancel and dismisses.
 */
package com.elvator.support.dialog;

final class SaveConfirmCallback implements ResultListener {
	final TextInputDialog owner;

	SaveConfirmCallback(TextInputDialog textInputDialog) {
		owner = textInputDialog;
	}

	@Override
	public final void onResult(boolean isPositive) {
		if (isPositive) {
			owner.confirm();
		} else {
			owner.handler.sendEmptyMessage(1000);
		}
	}
}
