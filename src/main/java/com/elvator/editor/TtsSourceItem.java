/*
 * Item for the voice-source row of TeleprompterSettingsForm; it overrides isSwitchOnOff to return
 * false, so the row is never treated as an on/off switch.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class TtsSourceItem extends MenuItem {
    final TeleprompterSettingsForm parent;

    TtsSourceItem(TeleprompterSettingsForm parent, int id, String action, String description) {
        super(id, action, description);
        this.parent = parent;
    }

    @Override
    public final boolean isSwitchOnOff() {
        return false;
    }
}
