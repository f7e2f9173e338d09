/*
 * Action for the voice-role row. It marks every VoiceName enabled or disabled by whether the phone
 * app is current, then opens an OptionListPage over them with a VoiceRolePicked callback. That
 * callback reads the enabled flag to refuse high-quality roles.
 */
package com.elvator.editor;

import com.elvator.support.tts.OptionListPage;
import com.elvator.support.tts.VoiceName;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

final class PickVoiceRole implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickVoiceRole(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(final ActionItem actionItem) {
        final VoiceName[] values = VoiceName.values();
        // Voices are only selectable when the phone app is recent enough
        final boolean upToDate = VoiceName.isPhoneAppUpToDate(this.parent.activity);
        for (final VoiceName voiceName : values) {
            // The flag is reset on every open, so a later update of the phone app takes effect the
            // next time the list is shown.
            voiceName.setEnabled(upToDate);
        }
        this.parent.activity.openForm(new OptionListPage(this.parent.activity, values, this.parent.activity.getString(R.string.tts_role_dialog_title),
                new VoiceRolePicked(this, actionItem)));
    }
}
