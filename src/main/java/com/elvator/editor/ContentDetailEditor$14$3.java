/*
 * Applies an edited split piece. It stores the new text in the entry and passes the old text, the
 * new text and the entry's position to ContentDetailEditor.access$3400. It then moves later
 * entries by the change in length and refreshes the dialog.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;
import com.elvator.support.dialog.TextResultListener;

import java.util.List;

final class ContentDetailEditor$14$3 implements TextResultListener {
    final ContentDetailEditor$14 outer;
    final MenuItem val$item;
    final NavigationDialog val$navDialog;

    ContentDetailEditor$14$3(ContentDetailEditor$14 contentDetailEditor$14, MenuItem menuItem, NavigationDialog navigationDialog) {
        this.outer = contentDetailEditor$14;
        this.val$item = menuItem;
        this.val$navDialog = navigationDialog;
    }

    @Override
    public final void onTextResult(String result) {
        MenuItem menuItem = this.val$item;
        // The old text must be read before the entry is overwritten, because access$3400 receives
        // it alongside the new text.
        String str2 = menuItem.item;
        menuItem.item = result;
        ContentDetailEditor.access$3400(this.outer.editor, str2, result, new int[]{this.val$item.position});
        // shift the positions of the following items by the change in length
        int length = result.length() - str2.length();
        for (MenuItem menuItem2 : (List<MenuItem>) this.outer.items) {
            if (menuItem2.position > this.val$item.position) {
                menuItem2.position += length;
            }
        }
        this.val$navDialog.refreshItems();
    }
}
