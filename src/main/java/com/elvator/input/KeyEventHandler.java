package com.elvator.input;

import android.view.KeyEvent;

/**
 * Tells short presses from long ones: a key held 800 ms (seen on its repeats) is a long press, and
 * its key up then does nothing; otherwise key up is a number key or a short press.
 */
public class KeyEventHandler {
	private static final long LONG_PRESS_MS = 800L;
	private KeyHandler keyHandler;
	private int downKeyCode = -1;
	private boolean longPressed = false;

	public void setKeyHandler(KeyHandler handler) {
		keyHandler = handler;
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (event == null || event.getRepeatCount() == 0 || downKeyCode != keyCode) {
			downKeyCode = keyCode;
			longPressed = false;
		}
		if (!longPressed && event != null && event.getEventTime() - event.getDownTime() >= LONG_PRESS_MS) {
			longPressed = true;
			if (keyHandler != null) {
				keyHandler.onKeyLongPress(keyCode, event);
			}
		}
	}

	public void onKeyUp(int keyCode) {
		boolean wasLong = longPressed && downKeyCode == keyCode;
		downKeyCode = -1;
		longPressed = false;
		if (wasLong || keyHandler == null) {
			return;
		}
		if (!keyHandler.handleNumberKey(keyCode)) {
			keyHandler.onKeyShortPress(keyCode);
		}
	}
}
