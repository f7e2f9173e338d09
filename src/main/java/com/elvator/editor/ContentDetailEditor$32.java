/*
 * Maps key presses and long presses to editor actions. For keys 23 and 66 a one-second delayed
 * message on a private Handler separates single from double presses. A second press within that
 * second cancels the message and turns selection mode off. An unanswered press reaches
 * ContentDetailEditor$32$1.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;

import com.elvator.input.KeyHandler;

final class ContentDetailEditor$32 implements KeyHandler {
	@SuppressLint({"HandlerLeak"})
	private Handler handler;
	final ContentDetailEditor editor;

	ContentDetailEditor$32(final ContentDetailEditor editor) {
		super();
		this.editor = editor;
		this.handler = new ContentDetailEditor$32$1(this);
	}

	@Override
	public final boolean onKeyPress(final int key) {
		switch (key) {
		case 23:
		case 66:
			if (this.handler.hasMessages(key)) {
				this.handler.removeMessages(key);
				ContentDetailEditor.setSelectionMode(editor, false);
			} else {
				// The key code doubles as the message what, so hasMessages(key) above finds this
				// pending press.
				this.handler.sendEmptyMessageDelayed(key, 1000L);
			}
			break;
		case 67:
			ContentDetailEditor.deleteChar(editor);
			break;
		case 19:
		case 20:
			// 19 moves one line back and 20 one line forward.
			ContentDetailEditor.moveLine(editor, (key == 19) ? -1 : 1);
			break;
		case 22:
		case 21:
			// 21 moves one character back and 22 one character forward.
			ContentDetailEditor.moveChar(editor, (key == 21) ? -1 : 1);
			break;
		}
		// Returns false for every key, handled or not, as onKeyLongPress does too.
		return false;
	}

	@Override
	public final boolean onKeyLongPress(final int key, final KeyEvent event) {
		switch (key) {
		case 21:
			DMEditorSettings.start(editor, false);
			ContentDetailEditor.announceLine(editor);
			break;
		case 22:
			ContentDetailEditor.announceWord(editor);
			break;
		case 66:
		case 23:
			ContentDetailEditor.showMenu(editor);
			break;
		case 19:
		case 20:
			// The direction matches the short press: 19 gives -1 and 20 gives +1. The move goes
			// through textNavigator instead of moveLine.
			editor.textNavigator.moveCursor((key == 20) ? 1 : -1);
			break;
		}
		return false;
	}
}
