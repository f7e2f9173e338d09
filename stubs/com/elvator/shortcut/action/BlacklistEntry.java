package com.elvator.shortcut.action;

/**
 * Stand-in for the speech host's list of shortcut entries (read with valueOf from a shortcut key);
 * the host's entries are not to be had, so the list is empty.
 */
public enum BlacklistEntry {
}
