/*
 * Menu entry that names a spot in the text by section and word number, for display and for speech.
 * In selectable mode its description gets a bracketed selected or unselected suffix, taken from
 * the multi-select flag.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$10 extends MenuItem {
    final ContentDetailEditor editor;
    final boolean selectable;
    final int section;
    final int word;

    ContentDetailEditor$10(ContentDetailEditor contentDetailEditor, int i, String str, String str2, boolean z, int i2, int i3) {
        super(i, str, str2);
        this.editor = contentDetailEditor;
        this.selectable = z;
        this.section = i2;
        this.word = i3;
    }

    @Override
    protected final String getDescription() {
        if (this.selectable) {
            return this.description + (isMultiSelected() ? " [已选中]" : " [未选中]");
        }
        return this.description;
    }

    @Override
    protected final String getSpeakString() {
        // For section 3 and word 5 the spoken text is "[n2]第3航第5字。" followed by the description,
        // with its suffix when selectable.
        return "[n2]第" + this.section + "航第" + this.word + "字。" + getDescription();
    }
}
