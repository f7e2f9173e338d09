/*
 * Common view of a TTS setting: its code, its display label and its spoken text.
 */
package com.elvator.support.tts;

/**
 * TTS语音参数的可读字符串
 */
public interface TtsOption {
    int getValue();
    String getName();
    String getSpeakText();
}
