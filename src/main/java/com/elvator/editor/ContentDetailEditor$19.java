/*
 * A confirm dialog with fixed labels. The positive label depends on whether cursor movement mode
 * is enabled.
 */
package com.elvator.editor;

import android.content.Context;

import com.elvator.common.CursorMovementMode;
import com.elvator.support.dialog.ConfirmDialog;

final class ContentDetailEditor$19 extends ConfirmDialog
{

    @Override
    protected final String getDoneText()
    {
        return "\u66f4\u65b0";
    }

    @Override
    public final String getPositiveText()
    {
        // The mode is checked on each call, so the label reflects the mode at the moment it is
        // read rather than when the dialog was built.
        if (CursorMovementMode.isEnabled())
        {
            return "\u66f4\u65b0";
        } else
        {
            return "\u53f3\u5212\u66f4\u65b0";
        }
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$19(ContentDetailEditor contentdetaileditor, Context context, String s)
    {
        super(context, s);
        editor = contentdetaileditor;
    }
}
