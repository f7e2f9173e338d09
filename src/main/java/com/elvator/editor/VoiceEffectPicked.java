/*
 * Receives the voice effect picked from PickVoiceEffect's list and reaches VoiceSettingsForm
 * through parent.parent. A known code becomes selectedEffect, is saved under teleprompter_effect,
 * becomes the tapped item's description and refreshes the list.
 */
package com.elvator.editor;

import com.elvator.common.SpeakManager;
import com.elvator.support.tts.TtsOption;
import com.elvator.support.tts.VoiceEffect;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ResultCallback;

final class VoiceEffectPicked implements ResultCallback {
    final PickVoiceEffect parent;
    final ActionItem actionItem;

    VoiceEffectPicked(PickVoiceEffect parent, ActionItem actionItem) {
        this.parent = parent;
        this.actionItem = actionItem;
    }

    @Override
    public final void onResult(final Object obj) {
        if (obj instanceof TtsOption) {
            // The fromCode result replaces selectedEffect before the null check; for an unknown
            // code nothing is saved or relabelled.
            this.parent.parent.selectedEffect = VoiceEffect.fromCode(((TtsOption) obj).getValue());
            if (this.parent.parent.selectedEffect != null) {
                TextSplitter splitter = this.parent.parent.owner.settings;
                int effect = this.parent.parent.selectedEffect.getValue();
                SpeakManager.getInstance().setInt("teleprompter_effect", effect);
                this.actionItem.description = this.parent.parent.selectedEffect.getName();
                this.parent.parent.refreshList();
            }
        }
    }
}
