/*
 * Enumerates the two speak styles, each a stored integer code with a display label; fromCode
 * returns null for an unknown code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

/**
 * 播读风格
 */
public enum SpeakStyle implements TtsOption {
	AUTO(1, "平铺直叙"), ALPHA(0, "一字一顿"), ;
	private final int code;
	private final String label;

	private SpeakStyle(final int code, final String label) {
		this.code = code;
		this.label = label;
	}

	public static SpeakStyle fromCode(final int code) {
		for (final SpeakStyle item : SpeakStyle.values())
			if (item.code == code)
				return item;
		return null;
	}

	@Override
	public int getValue() {
		return code;
	}

	@Override
	public String getName() {
		return label;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String getSpeakText() {
		// Example: AUTO gives "[f1]平铺直叙", the code in a bracketed tag before the label.
		return String.format("[f%d]%s", code, label);
	}
}
