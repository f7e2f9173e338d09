/*
 * Select-all entry for the search results page. Position -1 sets it apart from real results, and
 * its label and spoken text both switch with its own multi-select state.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$11$1 extends MenuItem {
    final ContentDetailEditor$11 outer;

    ContentDetailEditor$11$1(ContentDetailEditor$11 contentDetailEditor$11, String str) {
        super(-1, str);
        this.outer = contentDetailEditor$11;
    }

    @Override
    protected final String getItem() {
        return isMultiSelected() ? "取消全部选中" : "全部选中";
    }

    @Override
    protected final String getSpeakString() {
        return getItem();
    }
}
