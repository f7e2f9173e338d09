/*
 * Enumerates three word-reading modes, each a stored integer code with a display label; fromCode
 * returns null for an unknown code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

/**
 * 词读法
 */
public enum WordMode implements TtsOption {
	AUTO(0, "自动判断"), ALPHA(1, "字母发音方式"), WORD(2, "单词发音方式"), ;

	private final int code;
	private final String label;

	private WordMode(final int code, final String label) {
		this.code = code;
		this.label = label;
	}

	public static WordMode fromCode(final int code) {
		for (final WordMode item : WordMode.values())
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
		// Example: WORD yields "[h2]单词发音方式,hello", which appends a sample word after the label.
		return String.format("[h%d]%s,hello", code, label);
	}

}
