/*
 * A confirm dialog that replaces only the cancel and positive button labels with fixed strings.
 * The message comes from the constructor argument passed to ConfirmDialog.
 */
package com.elvator.editor;

import android.content.Context;

import com.elvator.support.dialog.ConfirmDialog;

final class ContentDetailEditor$21 extends ConfirmDialog
{

    @Override
    public final String getCancelText()
    {
        return "\u5de6\u5212\u653e\u5f03";
    }

    @Override
    public final String getPositiveText()
    {
        return "\u53f3\u5212\u4fdd\u5b58";
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$21(ContentDetailEditor contentdetaileditor, Context context, String s)
    {
        super(context, s);
        editor = contentdetaileditor;
    }
}
