package com.elvator.action;

/**
 * Stand-in for the speech host's shortcut actions; only the one this app stores is here.
 */
public enum ShortcutAction {
	CALL_SOMEONE
}
