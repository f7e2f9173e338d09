/*
 * Sets the saved cursor position again; onCreate posts it one second after setting that position
 * the first time.
 */
package com.elvator.support.dialog;

final class SelectionRestorer implements Runnable {
	final TextInputDialog owner;

	SelectionRestorer(TextInputDialog textInputDialog) {
		owner = textInputDialog;
	}

	@Override
	public final void run() {
		owner.editText.setSelection(owner.cursorPosition);
	}
}
