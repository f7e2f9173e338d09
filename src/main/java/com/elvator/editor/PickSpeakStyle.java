/*
 * Action for the speaking-style row of VoiceSettingsForm. It opens an OptionListPage over all
 * SpeakStyle values, with a SpeakStylePicked bound to the tapped item that saves the choice and
 * relabels that row.
 */
package com.elvator.editor;

import com.elvator.support.tts.OptionListPage;
import com.elvator.support.tts.SpeakStyle;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

final class PickSpeakStyle implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickSpeakStyle(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(final ActionItem actionItem) {
        this.parent.activity.openForm(new OptionListPage(this.parent.activity, SpeakStyle.values(), this.parent.activity.getString(R.string.tts_style_dialog_title),
                new SpeakStylePicked(this, actionItem)));
    }
}
