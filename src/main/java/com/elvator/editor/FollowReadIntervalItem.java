/*
 * Menu item whose description is computed from the current teleprompter delay each time it is
 * asked for, so the interval row shows a new value after a refresh.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class FollowReadIntervalItem extends MenuItem {
    final TeleprompterSettingsForm parent;

    FollowReadIntervalItem(TeleprompterSettingsForm parent, int id, String action) {
        super(id, action);
        this.parent = parent;
    }

    @Override
    protected final String getDescription() {
        TextSplitter splitter = this.parent.owner.settings;
        return TextSplitter.describePauseLevel(this.parent.owner.settings.getTeleprompterDelay());
    }
}
