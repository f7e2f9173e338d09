package com.elvator.support;

/** TtsSettings' row labels and option-list titles. */
public final class Strings {
    public static final int roleDialogTitle = R.string.tts_role_dialog_title;
    public static final int numberDialogTitle = R.string.tts_number_dialog_title;
    public static final int wordDialogTitle = R.string.tts_word_dialog_title;
    public static final int styleDialogTitle = R.string.tts_style_dialog_title;
    public static final int effectDialogTitle = R.string.tts_effect_dialog_title;
    public static final int roleLabel = R.string.tts_role_label;
    public static final int numberLabel = R.string.tts_number_label;
    public static final int wordLabel = R.string.tts_word_label;
    public static final int styleLabel = R.string.tts_style_label;
    public static final int effectLabel = R.string.tts_effect_label;
    public static final int speedLabel = R.string.tts_speed_label;
    public static final int volumeLabel = R.string.tts_volume_label;
    public static final int pitchLabel = R.string.tts_pitch_label;
}
