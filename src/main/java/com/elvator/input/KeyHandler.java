package com.elvator.input;

import android.view.KeyEvent;

/** What a key does once KeyEventHandler has told a short press from a long one. */
public interface KeyHandler {
	default boolean handleNumberKey(int keyCode) {
		return false;
	}

	default boolean onKeyShortPress(int keyCode) {
		return false;
	}

	default boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}
}
