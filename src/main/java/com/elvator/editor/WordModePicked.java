/*
 * Receives the word mode picked from PickWordMode's list and reaches VoiceSettingsForm through
 * parent.parent. A known code becomes selectedWord, is saved under teleprompter_word, replaces the
 * tapped item's description and refreshes the list.
 */
package com.elvator.editor;

import com.elvator.common.SpeakManager;
import com.elvator.support.tts.TtsOption;
import com.elvator.support.tts.WordMode;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ResultCallback;

final class WordModePicked implements ResultCallback {
    final PickWordMode parent;
    final ActionItem actionItem;

    WordModePicked(PickWordMode parent, ActionItem actionItem) {
        this.parent = parent;
        this.actionItem = actionItem;
    }

    @Override
    public final void onResult(final Object obj) {
        if (obj instanceof TtsOption) {
            // The lookup result is assigned before the check; a null from fromCode leaves the item
            // and the stored value as they were.
            this.parent.parent.selectedWord = WordMode.fromCode(((TtsOption) obj).getValue());
            if (this.parent.parent.selectedWord != null) {
                TextSplitter splitter = this.parent.parent.owner.settings;
                int word = this.parent.parent.selectedWord.getValue();
                SpeakManager.getInstance().setInt("teleprompter_word", word);
                this.actionItem.description = this.parent.parent.selectedWord.getName();
                this.parent.parent.refreshList();
            }
        }
    }
}
