package com.elvator.shortcut;

import com.elvator.shortcut.action.BlacklistEntry;

/**
 * Stand-in for the speech host's shortcut store (its newer way of keeping shortcut settings), which
 * is not to be had here: it reports itself off, so callers keep a shortcut under its plain key.
 */
public final class ShortcutStore {
	public boolean isEnabled() {
		return false;
	}

	public static String keyFor(BlacklistEntry entry) {
		return "new_" + entry.name();
	}
}
