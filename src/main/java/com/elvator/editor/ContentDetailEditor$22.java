/*
 * Handles the answer to a save prompt. Yes saves to the editor's current file when there is one,
 * otherwise it starts a save under a new name with no preset name; no finishes the editor.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;

final class ContentDetailEditor$22
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            if (editor.currentFile != null)
            {
                editor.saveToFile(editor.currentFile, false, true);
                return;
            } else
            {
                editor.saveWithName(null, true);
                return;
            }
        } else
        {
            editor.finish();
            return;
        }
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$22(ContentDetailEditor contentdetaileditor)
    {
        editor = contentdetaileditor;
    }
}
