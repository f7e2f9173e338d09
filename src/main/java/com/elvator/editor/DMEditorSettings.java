/*
 * Hosts every editor settings screen inside one list activity. onCreate builds a TextSplitter and
 * keeps it in settings, where each form reads and writes it through its owner. It then opens
 * either the top menu or the teleprompter form, depending on an intent flag. The show methods each
 * wrap a new form in openForm, so forms move between screens by calling back into this activity
 * instead of starting new ones.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class DMEditorSettings extends CommonListActivity {
    /**
     * Shared by every form opened here; it is created in onCreate before any form is opened.
     */
    TextSplitter settings;

    /**
     * Only 32 and 48 get labels of their own; any other size, including the 14 that FontSizeForm
     * offers, falls back to the standard label.
     */
    static String getFontName(int fontSize) {
        String fontSizeStr;
        switch (fontSize) {
            case 32:
                fontSizeStr = "大字体";
                break;
            case 48:
                fontSizeStr = "超大字体";
                break;
            default:
                fontSizeStr = "标准";
                break;
        }
        return fontSizeStr;
    }

    /**
     * The flag travels as the TeleprompterSettings extra that onCreate reads; false opens the top
     * menu.
     */
    public static void start(Activity activity, boolean teleprompterSettings) {
        Intent intent = new Intent(activity, DMEditorSettings.class);
        intent.putExtra("TeleprompterSettings", teleprompterSettings);
        activity.startActivity(intent);
    }

    final void showSplitSettings() {
        openForm(new SplitModesForm(this, this));
    }

    final void showFontSettings() {
        openForm(new FontSizeForm(this, this));
    }

    final void showTeleprompterSettings() {
        openForm(new TeleprompterSettingsForm(this, this));
    }

    final void showTtsSourceSettings() {
        openForm(new TtsSourceForm(this, this));
    }

    final void showVoiceSettings() {
        openForm(new VoiceSettingsForm(this, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first openForm because forms read owner.settings when they load their
        // items.
        this.settings = new TextSplitter(true);
        // Callers may ask to open the teleprompter settings directly
        if (this.getIntent().getBooleanExtra("TeleprompterSettings", false)) {
            showTeleprompterSettings();
        } else {
            openForm(new SettingsMenuForm(this, this));
        }
    }
}
