/*
 * Eight voice effects with codes 0 to 7; fromCode maps a stored code back to its effect and
 * returns null when none matches.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

/**
 * 语音设置中的音效配置
 */
public enum VoiceEffect implements TtsOption {
    AUTO(0, "关闭"),
    WANDER(1, "忽远忽近"),
    ECHO(2, "回声"),
    ROBOT(3, "机器人"),
    CHROUS(4, "合唱"),
    UNDERWATER(5, "水下"),
    REVERB(6, "混响"),
    ECCENTRIC(7, "阴阳怪气");

    private final int code;
    private final String label;

    VoiceEffect(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceEffect fromCode(int code) {
        for (VoiceEffect e : values())
            if (e.code == code) return e;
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
        // ROBOT gives "[e3]机器人". This is the same [e] tag that VoiceTags builds from the "effect"
        // preference, whose default 0 is AUTO.
        return String.format("[e%d]%s", code, label);
    }
}
