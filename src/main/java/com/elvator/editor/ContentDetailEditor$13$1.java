/*
 * Menu entry for the split mode at index 1. Its spoken text is a fixed phrase instead of its
 * displayed label.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$13$1 extends MenuItem {
    final ContentDetailEditor$13 outer;

    ContentDetailEditor$13$1(ContentDetailEditor$13 contentDetailEditor$13, int i, String str) {
        super(i, str);
        this.outer = contentDetailEditor$13;
    }

    @Override
    protected final String getSpeakString() {
        return "按航拆分";
    }
}
