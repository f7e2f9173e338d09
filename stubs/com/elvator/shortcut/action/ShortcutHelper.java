package com.elvator.shortcut.action;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.action.ShortcutAction;

/**
 * Stand-in for the speech host's shortcut record (entry, action, value), stored as typed JSON.
 */
public final class ShortcutHelper {
	public static final SerializerFeature JSON_TYPE = SerializerFeature.WriteClassName;

	private final BlacklistEntry entry;
	private final ShortcutAction action;
	private String value;

	public ShortcutHelper(BlacklistEntry entry, ShortcutAction action) {
		this.entry = entry;
		this.action = action;
	}

	public BlacklistEntry getEntry() {
		return entry;
	}

	public ShortcutAction getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
