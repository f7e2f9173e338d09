/*
 * Starts SelectorWidget for the teleprompter volume, with one selector from 1 to 10 preset to the
 * stored volume. The picked value returns as an activity result that VoiceSettingsForm saves under
 * teleprompter_volume before relabelling the volume row.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.SelectorWidget;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

/**
 * Opens the volume selector with request code 4, which VoiceSettingsForm.handleActivityResult
 * reads.
 */
final class PickVoiceVolume implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickVoiceVolume(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(ActionItem actionItem) {
        Intent intent = new Intent(this.parent.activity, SelectorWidget.class);
        intent.putExtra("Selectors", 1);
        // Volume starts at 1, while speed may go down to 0.
        intent.putExtra("StartValue1", 1);
        intent.putExtra("EndValue1", 10);
        TextSplitter splitter = this.parent.owner.settings;
        intent.putExtra("CurrentValue1", TextSplitter.getTeleprompterVolume());
        intent.putExtra("CounterPrompt1", ",请设置发音音量 ");
        intent.putExtra("SpecialForVoiceVolume", true);
        intent.putExtra("NextValueWithLimit", true);
        this.parent.activity.startActivityForResult(intent, 4);
    }
}
