/*
 * Input rules that return fixed values: maximum length 0, single line, no hint, and null from
 * validate for every input. What 0 and null mean is up to the dialog that reads these rules.
 */
package com.elvator.editor;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$28
    implements InputRules
{

    @Override
    public final int getMaxLength()
    {
        return 0;
    }

    @Override
    public final boolean isMultiline()
    {
        return false;
    }

    @Override
    public final String getHint()
    {
        return null;
    }

    @Override
    public final String validate(String s)
    {
        return null;
    }

    final ContentDetailEditor editor;

    ContentDetailEditor$28(ContentDetailEditor contentdetaileditor)
    {
        editor = contentdetaileditor;
    }
}
