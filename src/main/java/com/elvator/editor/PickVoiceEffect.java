/*
 * Action for the voice-effect row of VoiceSettingsForm. It opens an OptionListPage listing every
 * VoiceEffect value and gives it a VoiceEffectPicked tied to the tapped item, which stores the
 * choice and relabels the row.
 */
package com.elvator.editor;

import com.elvator.support.tts.OptionListPage;
import com.elvator.support.tts.VoiceEffect;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

final class PickVoiceEffect implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickVoiceEffect(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(final ActionItem actionItem) {
        this.parent.activity.openForm(new OptionListPage(this.parent.activity, VoiceEffect.values(), this.parent.activity.getString(R.string.tts_effect_dialog_title),
                new VoiceEffectPicked(this, actionItem)));
    }
}
