package com.elvator.editor;

import com.elvator.common.MenuItem;

/**
 * Its description is recomputed on every read, so it always matches the current teleprompter
 * delay.
 */
final class DMEditorSettings$3$1 extends MenuItem {
    final DMEditorSettings$3 parent;

    DMEditorSettings$3$1(DMEditorSettings$3 parent, int id, String action) {
        super(id, action);
        this.parent = parent;
    }

    @Override
    protected final String getDescription() {
        TextSplitter splitter = this.parent.owner.settings;
        return TextSplitter.describePauseLevel(this.parent.owner.settings.getTeleprompterDelay());
    }
}
