/*
 * Handles a yes/no result. Yes opens a navigation dialog with the save-type page from $18$1, and
 * no finishes the editor without saving.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;

final class ContentDetailEditor$18
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            NavigationDialog.show(editor, "\u8bf7\u9009\u62e9\u4fdd\u5b58\u7c7b\u578b", new ContentDetailEditor$18$1(this), editor);
            return;
        } else
        {
            editor.finish();
            return;
        }
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$18(ContentDetailEditor contentdetaileditor)
    {
        editor = contentdetaileditor;
    }
}
