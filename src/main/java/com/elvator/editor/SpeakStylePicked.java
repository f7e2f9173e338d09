/*
 * Receives the speaking style picked from PickSpeakStyle's list and reaches VoiceSettingsForm
 * through parent.parent. A known code becomes selectedStyle, is saved under teleprompter_style,
 * replaces the tapped item's description and triggers a refresh.
 */
package com.elvator.editor;

import com.elvator.common.SpeakManager;
import com.elvator.support.tts.SpeakStyle;
import com.elvator.support.tts.TtsOption;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ResultCallback;

final class SpeakStylePicked implements ResultCallback {
    final PickSpeakStyle parent;
    final ActionItem actionItem;

    SpeakStylePicked(PickSpeakStyle parent, ActionItem actionItem) {
        this.parent = parent;
        this.actionItem = actionItem;
    }

    @Override
    public final void onResult(final Object obj) {
        if (obj instanceof TtsOption) {
            // The lookup result is stored first; a null from fromCode skips saving and
            // relabelling.
            this.parent.parent.selectedStyle = SpeakStyle.fromCode(((TtsOption) obj).getValue());
            if (this.parent.parent.selectedStyle != null) {
                TextSplitter splitter = this.parent.parent.owner.settings;
                int style = this.parent.parent.selectedStyle.getValue();
                SpeakManager.getInstance().setInt("teleprompter_style", style);
                this.actionItem.description = this.parent.parent.selectedStyle.getName();
                this.parent.parent.refreshList();
            }
        }
    }
}
