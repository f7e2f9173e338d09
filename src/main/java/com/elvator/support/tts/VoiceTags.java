/*
 * Builds one string of TTS control tags from eight integer preferences and keeps it in the static
 * tags field, which stays empty until loadFromPreferences runs.
 */
package com.elvator.support.tts;

import android.content.SharedPreferences;

public final class VoiceTags {
    public static String tags = "";
    public static void loadFromPreferences(SharedPreferences preferences) {
        String role = "[m" + preferences.getInt("role", 4) + "]";
        String speed = "[s" + preferences.getInt("speed", 4) + "]";
        String volume = "[v" + preferences.getInt("volume", 8) + "]";
        String pitch = "[t" + preferences.getInt("pitch", 5) + "]";
        String number = "[n" + preferences.getInt("number", 0) + "]";
        String word = "[h" + preferences.getInt("word", 0) + "]";
        String style = "[f" + preferences.getInt("style", 1) + "]";
        String effect = "[e" + preferences.getInt("effect", 0) + "]";
        // With no preferences stored, this gives "[m4][s4][v8][t5][n0][h0][f1][e0]".
        tags = role + speed + volume + pitch + number + word + style + effect;
    }
}
