/*
 * A text input dialog whose back key logs a warning, closes the dialog and has the editor speak
 * its title, replacing the inherited back handling.
 */
package com.elvator.editor;

import android.content.Context;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextInputDialog;

final class ContentDetailEditor$27 extends TextInputDialog
{

    @Override
    public final void onBackPressed()
    {
        AppConfig.logWarning("\u8fd4\u56de");
        dismiss();
        editor.speakTitle();
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$27(ContentDetailEditor contentdetaileditor, Context context, String s)
    {
        super(context, s);
        editor = contentdetaileditor;
    }
}
