/*
 * Select-all entry for the split editing page. It uses position -1, and its displayed and spoken
 * label switches with its own multi-select state.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$14$1 extends MenuItem {
    final ContentDetailEditor$14 outer;

    ContentDetailEditor$14$1(ContentDetailEditor$14 contentDetailEditor$14, String str) {
        super(-1, str);
        this.outer = contentDetailEditor$14;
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
