/*
 * Runs delayed dialog actions and receives the dialog as the owner argument. Codes 0, 5 and 6,
 * which are editor action ids posted by onEditorAction, call confirm. Code 1000 speaks the back
 * text, reports a negative result and dismisses. Any other code is ignored.
 */
package com.elvator.support.dialog;

import android.os.Message;

import com.elvator.common.SpeakManager;
import com.elvator.common.WeakReferenceHandler;

final class InputHandler extends WeakReferenceHandler {
	public InputHandler(TextInputDialog dialog) {
		super(dialog);
	}

	@Override
	protected final void onWeakMessage(Message msg, Object owner) {
		TextInputDialog dialog = (TextInputDialog) owner;
		switch (msg.what) {
			case 0:
			case 5:
			case 6:
				dialog.confirm();
				break;
			case 1000:
				SpeakManager.getInstance().speak(dialog.getBackText());
				if (dialog.resultListener != null) {
					dialog.resultListener.onResult(false);
				}
				dialog.dismiss();
				break;
		}
	}
}
