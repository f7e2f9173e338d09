/*
 * Input rules for editing one split piece. validate returns null for every input, getMaxLength
 * returns -1, the field is multiline, and no hint is given.
 */
package com.elvator.editor;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$14$2 implements InputRules {
    final ContentDetailEditor$14 outer;

    ContentDetailEditor$14$2(ContentDetailEditor$14 contentDetailEditor$14) {
        this.outer = contentDetailEditor$14;
    }

    @Override
    public final String validate(String inputText) {
        return null;
    }

    @Override
    public final int getMaxLength() {
        return -1;
    }

    @Override
    public final boolean isMultiline() {
        return true;
    }

    @Override
    public final String getHint() {
        return null;
    }
}
