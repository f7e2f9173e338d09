/*
 * Receives the number-reading mode picked in the option list that PickNumberMode opens, and
 * reaches VoiceSettingsForm through parent.parent. A known code becomes the form's selectedNumber,
 * is saved under teleprompter_number, relabels the tapped item and refreshes the list.
 */
package com.elvator.editor;

import com.elvator.common.SpeakManager;
import com.elvator.support.tts.NumberMode;
import com.elvator.support.tts.TtsOption;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ResultCallback;

final class NumberModePicked implements ResultCallback {
    final PickNumberMode parent;
    final ActionItem actionItem;

    NumberModePicked(PickNumberMode parent, ActionItem actionItem) {
        this.parent = parent;
        this.actionItem = actionItem;
    }

    @Override
    public final void onResult(final Object obj) {
        if (obj instanceof TtsOption) {
            // The fromCode result is stored before the check; when it is null, nothing is saved
            // and the item keeps its label.
            this.parent.parent.selectedNumber = NumberMode.fromCode(((TtsOption) obj).getValue());
            if (this.parent.parent.selectedNumber != null) {
                TextSplitter splitter = this.parent.parent.owner.settings;
                int number = this.parent.parent.selectedNumber.getValue();
                SpeakManager.getInstance().setInt("teleprompter_number", number);
                this.actionItem.description = this.parent.parent.selectedNumber.getName();
                this.parent.parent.refreshList();
            }
        }
    }
}
