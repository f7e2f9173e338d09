package com.elvator.editor;

import com.elvator.common.MenuItem;

/**
 * Reports that this item is not an on/off switch, although it carries a value description.
 */
final class DMEditorSettings$3$2 extends MenuItem {
    final DMEditorSettings$3 parent;

    DMEditorSettings$3$2(DMEditorSettings$3 parent, int id, String action, String description) {
        super(id, action, description);
        this.parent = parent;
    }

    @Override
    public final boolean isSwitchOnOff() {
        return false;
    }
}
