/*
 * Receives the pieces produced by splitting and casts them to a List. It hands them to
 * ContentDetailEditor.access$2900 along with the navigation dialog captured when the split mode
 * was picked.
 */
package com.elvator.editor;

import com.elvator.support.ui.ResultCallback;

import java.util.List;

final class ContentDetailEditor$13$2 implements ResultCallback {
    final ContentDetailEditor$13 outer;
    final NavigationDialog val$navDialog;

    ContentDetailEditor$13$2(ContentDetailEditor$13 contentDetailEditor$13, NavigationDialog navigationDialog) {
        this.outer = contentDetailEditor$13;
        this.val$navDialog = navigationDialog;
    }

    @Override
    public final void onResult(Object result) {
        ContentDetailEditor.access$2900(this.outer.editor, this.val$navDialog, (List) result);
    }
}
