/*
 * Handles the answer to a save prompt. Yes saves locally when the editor's editState is 1 and
 * remotely for any other value, passing true in both cases; no finishes the editor.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;

final class ContentDetailEditor$20
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            if (editor.editState == 1)
            {
                editor.saveLocal(true);
                return;
            } else
            {
                editor.saveRemote(true);
                return;
            }
        } else
        {
            editor.finish();
            return;
        }
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$20(ContentDetailEditor contentdetaileditor)
    {
        editor = contentdetaileditor;
    }
}
