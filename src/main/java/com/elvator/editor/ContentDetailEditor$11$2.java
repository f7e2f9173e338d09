/*
 * Confirmation handler for batch replacement. On a yes it unboxes the chosen text positions into
 * an int array and passes them, with the page's regex and replacement, to
 * ContentDetailEditor.access$3400, then closes the results dialog. On a no nothing happens and the
 * dialog stays open.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;

import java.util.ArrayList;

final class ContentDetailEditor$11$2 implements ResultListener {
    final ContentDetailEditor$11 outer;
    final ArrayList val$list;

    ContentDetailEditor$11$2(ContentDetailEditor$11 contentDetailEditor$11, ArrayList arrayList) {
        this.outer = contentDetailEditor$11;
        this.val$list = arrayList;
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            int[] selectedItems = new int[this.val$list.size()];
            for (int i = 0; i < selectedItems.length; i++) {
                selectedItems[i] = ((Integer) this.val$list.get(i)).intValue();
            }
            ContentDetailEditor.access$3400(this.outer.editor, this.outer.regex, this.outer.replacement, selectedItems);
            this.outer.dialog.dismiss();
        }
    }
}
