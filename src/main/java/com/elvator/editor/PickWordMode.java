/*
 * Action for the word-mode row of VoiceSettingsForm. It opens an OptionListPage over every
 * WordMode value, with a WordModePicked tied to the tapped item that saves the pick and updates
 * that row's text.
 */
package com.elvator.editor;

import com.elvator.support.tts.OptionListPage;
import com.elvator.support.tts.WordMode;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

final class PickWordMode implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickWordMode(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(final ActionItem actionItem) {
        this.parent.activity.openForm(new OptionListPage(this.parent.activity, WordMode.values(), this.parent.activity.getString(R.string.tts_word_dialog_title),
                new WordModePicked(this, actionItem)));
    }
}
