/*
 * Decides where a save goes after a yes/no prompt. Yes writes to the given file; no asks for a new
 * name and hands it to $2$1, which saves beside the original file.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;

import java.io.File;

final class ContentDetailEditor$2
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            editor.saveToFile(file, false, append);
            return;
        } else
        {
            // The user types the name without an extension, and $2$1 appends ".txt".
            TextInputDialog.show(editor, "\u8bf7\u8f93\u5165\u6587\u4ef6\u540d", null, 1, TextInputDialog.defaultRules, new ContentDetailEditor$2$1(this));
            return;
        }
    }

    final boolean append;
    final ContentDetailEditor editor;
    final File file;
    final boolean overwrite;

    /**
     * The constructor takes file, append, overwrite in that order, so the two booleans are easy to
     * swap.
     */
    ContentDetailEditor$2(ContentDetailEditor contentdetaileditor, File file1, boolean flag, boolean flag1)
    {
        editor = contentdetaileditor;
        file = file1;
        append = flag;
        overwrite = flag1;
    }
}
