/*
 * Runs when a delayed 66 or 23 message from ContentDetailEditor$32 was not cancelled by a second
 * press. It copies the selection if one exists and otherwise announces the selection state.
 */
package com.elvator.editor;

import android.os.Handler;
import android.os.Message;

final class ContentDetailEditor$32$1 extends Handler {
	final ContentDetailEditor$32 outer;

	ContentDetailEditor$32$1(final ContentDetailEditor$32 outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 66:
		case 23:
			if (outer.editor.hasSelection()) {
				ContentDetailEditor.copySelection(outer.editor);
			} else {
				ContentDetailEditor.announceSelectionState(outer.editor);
			}
			break;
		}
	}
}
