/*
 * Starts SelectorWidget for the teleprompter speed, with one selector from 0 to 10 preset to the
 * stored speed. The chosen value returns as an activity result to VoiceSettingsForm, which saves
 * it under teleprompter_speed.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.SelectorWidget;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

/**
 * Opens the speed selector with request code 5, which VoiceSettingsForm.handleActivityResult
 * reads.
 */
final class PickVoiceSpeed implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickVoiceSpeed(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(ActionItem actionItem) {
        Intent intent = new Intent(this.parent.activity, SelectorWidget.class);
        intent.putExtra("Selectors", 1);
        // Speed can go down to 0, while the volume and pitch selectors start at 1.
        intent.putExtra("StartValue1", 0);
        intent.putExtra("SpecialForVoiceSpeed", true);
        intent.putExtra("EndValue1", 10);
        TextSplitter splitter = this.parent.owner.settings;
        // The 1 suffix here matches SelectResult1, which VoiceSettingsForm reads under request
        // code 5.
        intent.putExtra("CurrentValue1", TextSplitter.getTeleprompterSpeed());
        intent.putExtra("CounterPrompt1", ",请设置发音速度 ");
        intent.putExtra("NextValueWithLimit", true);
        this.parent.activity.startActivityForResult(intent, 5);
    }
}
