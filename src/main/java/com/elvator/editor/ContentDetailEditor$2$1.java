/*
 * Receives the name typed after the original file was not reused. It saves into the original
 * file's directory under that name plus ".txt", keeping the parent's overwrite and append flags.
 */
package com.elvator.editor;

import com.elvator.support.dialog.TextResultListener;

import java.io.File;

final class ContentDetailEditor$2$1
    implements TextResultListener
{

    @Override
    public final void onTextResult(String s)
    {
        // For example, the file /a/b/x.txt and the input "notes" give /a/b/notes.txt.
        parent.editor.saveToFile(new File(parent.file.getParentFile(), (new StringBuilder()).append(s).append(".txt").toString()), parent.overwrite, parent.append);
    }

    final ContentDetailEditor$2 parent;

    ContentDetailEditor$2$1(ContentDetailEditor$2 listener)
    {
        parent = listener;
    }
}
