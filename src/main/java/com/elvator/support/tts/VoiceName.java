/*
 * Selectable TTS voices. Each high-definition code is its standard code plus 128 (XIAOYAN 3,
 * XIAOYAN_HD 131), which isHighQuality detects. getSpeakText tags the label with the code. When
 * the voice is high-quality and disabled, it returns the label with an install prompt instead.
 */
package com.elvator.support.tts;

import android.content.Context;

import com.elvator.common.AppUtils;

public enum VoiceName implements TtsOption {
    XIAOYAN(3, "晓燕（女声）"),
    XIAOYAN_HD(131, "晓燕（高清女声）"),
    YUFENG(4, "宇峰（男声）"),
    YUFENG_HD(132, "宇峰（高清男声）"),
    JIUXU(51, "许久（男声）"),
    JIUXU_HD(179, "许久（高清男声）"),
    DUOXU(52, "许多（男声）"),
    DUOXU_HD(180, "许多（高清男声）"),
    XIAOPING(53, "晓萍（女声）"),
    XIAOPING_HD(181, "晓萍（高清女声）"),
    DONALDDUCK(54, "唐老鸭"),
    DONALDDUCK_HD(182, "唐老鸭（高清）"),
    BABYXU(55, "许宝宝（童声）"),
    BABYXU_HD(183, "许宝宝（高清童声）"),
    XIAOMEI(15, "晓美（女声）"),
    XIAOMEI_HD(143, "晓美（高清女声）"),
    DALONG(56, "大龙（男声）"),
    DALONG_HD(184, "大龙（高清男声）");

    /**
     * This state is mutable per constant, and enum constants are singletons, so setEnabled is seen
     * everywhere in the process.
     */
    private boolean enabled = true;
    private final int code;
    private final String label;

    VoiceName(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceName fromCode(int code) {
        for (VoiceName voice : values())
            if (voice.code == code) return voice;
        return null;
    }

    public static boolean isPhoneAppUpToDate(Context context) {
        return AppUtils.getVersionCode(context, "com.elvator.phoneapp") > 4238;
    }

    public static boolean isHighQuality(int code) {
        // Tests bit 0x80: 131 & 0x80 = 128 gives true, and 3 & 0x80 = 0 gives false.
        return (code & 0x80) > 0;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String getSpeakText() {
        if (isHighQuality(code) && !enabled)
            return label + ",请安装最新版示例读屏后再试!";
        else
            return "[m" + code + "]" + label;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
