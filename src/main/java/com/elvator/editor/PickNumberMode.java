/*
 * Action for the number-mode row of VoiceSettingsForm. It opens an OptionListPage over all
 * NumberMode values and passes it a NumberModePicked bound to the tapped item, which later saves
 * the choice and updates that item's description.
 */
package com.elvator.editor;

import com.elvator.support.tts.NumberMode;
import com.elvator.support.tts.OptionListPage;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ItemActionListener;

final class PickNumberMode implements ItemActionListener {
    final VoiceSettingsForm parent;

    PickNumberMode(VoiceSettingsForm parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction(final ActionItem actionItem) {
        this.parent.activity.openForm(new OptionListPage(this.parent.activity, NumberMode.values(), this.parent.activity.getString(R.string.tts_number_dialog_title),
                new NumberModePicked(this, actionItem)));
    }
}
