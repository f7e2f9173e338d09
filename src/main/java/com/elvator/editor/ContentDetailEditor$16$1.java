/*
 * Page listing the matches found by an extraction. The shared results list is shown unchanged, and
 * picking an entry passes its matched text and the dialog to ContentDetailEditor.access$2800.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;

import java.util.ArrayList;
import java.util.List;

final class ContentDetailEditor$16$1 extends ListPage {
    final ContentDetailEditor$16 outer;
    final ArrayList val$results;

    ContentDetailEditor$16$1(ContentDetailEditor$16 contentDetailEditor$16, ArrayList arrayList) {
        this.outer = contentDetailEditor$16;
        this.val$results = arrayList;
    }

    @Override
    public final String getTitle() {
        return "提取结果界面";
    }

    @Override
    public final void onItemSelected(NavigationDialog dialog, MenuItem item) {
        ContentDetailEditor.access$2800(this.outer.editor, dialog, item.item);
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        // Each entry's position holds where its match starts in the searched text; only the text
        // is used when an entry is picked.
        list.addAll(this.val$results);
    }
}
