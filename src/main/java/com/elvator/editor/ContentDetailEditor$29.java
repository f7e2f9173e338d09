/*
 * Handles confirmation of the file-name dialog. It takes the typed name or, when that is empty,
 * the document's first usable line, strips characters that are not allowed in file names, and
 * checks the length. A valid name goes to saveWithName when editState is true. Otherwise the name
 * plus ".txt" becomes defaultFileName and the location page $29$1 is shown.
 */
package com.elvator.editor;

import android.text.Editable;
import android.text.TextUtils;

import com.elvator.common.SpeakManager;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;

final class ContentDetailEditor$29
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            String s = nameDialog.getText();
            String s1;
            if (TextUtils.isEmpty(s))
            {
                // no name entered: use the first non-empty line, stripped of characters
                // not allowed in file names and cut to 16 characters
                DMEditText dmedittext = editor.editText;
                Editable editable = dmedittext.getText();
                int i = 0;
                while (true)
                {
                    int[] ai = TextSplitter.findSegmentBounds(dmedittext, i, "\n");
                    // A segment start of -1 ends the search with no name, which then fails the
                    // check below.
                    if (ai[0] == -1)
                    {
                        s1 = null;
                        break;
                    }
                    CharSequence sequence = editable.subSequence(ai[0], ai[1]);
                    if (!TextUtils.isEmpty(sequence))
                    {
                        // After trimming, this removes spaces, backslash, slash, colon, star,
                        // question mark, double quote, angle brackets and pipe. For example, "
                        // My: file? " becomes "Myfile".
                        String s2 = sequence.toString().trim().replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
                        // The name is cut to 16 characters. A line that is empty after stripping
                        // is skipped and the search moves on to the next segment.
                        s1 = s2.substring(0, Math.min(s2.length(), 16));
                        if (!TextUtils.isEmpty(s1))
                        {
                            break;
                        }
                    }
                    i = ai[1];
                }
            } else
            {
                // A typed name is stripped the same way but is not cut to 16 characters.
                s1 = s.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
            }
            // The name must be non-empty and shorter than 255 characters. A name made only of
            // removed characters fails here.
            if (!TextUtils.isEmpty(s1) && s1.length() < 255)
            {
                if (editState)
                {
                    editor.saveWithName(s1, forceSave);
                } else
                {
                    editor.defaultFileName = (new StringBuilder()).append(s1).append(".txt").toString();
                    NavigationDialog.show(editor, "\u4fdd\u5b58\u4f4d\u7f6e\u9009\u62e9\u754c\u9762", new ContentDetailEditor$29$1(this), editor);
                }
            } else
            {
                // The failure message quotes oldName, not the stripped name.
                SpeakManager.getInstance().speakQueued((new StringBuilder()).append("\u4fdd\u5b58\u5931\u8d25\uff0c").append(oldName).append("\u4e0d\u5408\u6cd5\uff01").toString());
            }
        }
    }

    /**
     * When true, the file is saved directly by name. When false, the location page is shown first.
     */
    final boolean editState;
    final ContentDetailEditor editor;
    final boolean forceSave;
    final TextInputDialog nameDialog;
    final String oldName;

    ContentDetailEditor$29(ContentDetailEditor contentdetaileditor, TextInputDialog textinputdialog, String s, boolean flag, boolean flag1)
    {
        editor = contentdetaileditor;
        nameDialog = textinputdialog;
        oldName = s;
        editState = flag;
        forceSave = flag1;
    }
}
