/*
 * The three number-reading modes offered as TTS options; each code is the value that VoiceTags
 * wraps in an [n] tag.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum NumberMode implements TtsOption {
    AUTO(0, "自动判断"),
    ALPHA(1, "按号码方式读数字"),
    WORD(2, "按数值方式读数字");

    private final int code;
    private final String label;

    NumberMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static NumberMode fromCode(int code) {
        for (NumberMode mode : values())
            if (mode.code == code) return mode;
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
        // ALPHA gives "[n1]按号码方式读数字,123": the mode tag, then the label, then the sample digits.
        return String.format("[n%d]%s,123", code, label);
    }
}
