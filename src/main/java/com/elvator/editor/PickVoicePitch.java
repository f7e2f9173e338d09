/*
 * Starts SelectorWidget for the teleprompter pitch, with one selector running from 1 to 10 and
 * preset to the stored pitch. The chosen value returns as an activity result, where
 * VoiceSettingsForm saves it and updates the pitch row.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.SelectorWidget;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

/**
 * Opens the pitch selector with request code 6, which VoiceSettingsForm.handleActivityResult
 * reads.
 */
final class PickVoicePitch implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickVoicePitch(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(ActionItem actionItem) {
        Intent intent = new Intent(this.parent.activity, SelectorWidget.class);
        // The 1 suffix on these keys matches SelectResult1, the key VoiceSettingsForm reads the
        // chosen pitch from.
        intent.putExtra("Selectors", 1);
        intent.putExtra("StartValue1", 1);
        intent.putExtra("EndValue1", 10);
        TextSplitter splitter = this.parent.owner.settings;
        intent.putExtra("CurrentValue1", TextSplitter.getTeleprompterPitch());
        intent.putExtra("CounterPrompt1", ",请设置发音音调 ");
        intent.putExtra("SpecialForVoicePitch", true);
        intent.putExtra("NextValueWithLimit", true);
        this.parent.activity.startActivityForResult(intent, 6);
    }
}
