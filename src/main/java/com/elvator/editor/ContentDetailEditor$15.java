/*
 * Split result handler that opens the teleprompter. It picks the first piece at or after the
 * editor's cursor and starts TeleprompterActivity with the splitter, the pieces and that index. It
 * then calls ContentDetailEditor.access$4900.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;
import com.elvator.support.ui.ResultCallback;

import java.util.List;

final class ContentDetailEditor$15 implements ResultCallback {
    final ContentDetailEditor editor;

    ContentDetailEditor$15(ContentDetailEditor contentDetailEditor) {
        this.editor = contentDetailEditor;
    }

    @Override
    public final void onResult(Object arg0) {
        int index;
        List<MenuItem> items = (List) arg0;
        int cursorPosition = this.editor.getCursorPosition();
        // first piece that starts at or after the cursor, -1 if none
        int index1 = -1;
        // For pieces at offsets 0, 25 and 50 with the cursor at 40, the scan stops at index 2. A
        // cursor past the last start leaves -1, which is passed on as is.
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.get(i);
            if (item.position >= cursorPosition && item.position < item.position + item.item.length()) {
                index1 = i;
                break;
            }
        }
        index = index1;
        TeleprompterActivity.start(this.editor, this.editor.textNavigator, items, index, 6);
        ContentDetailEditor.access$4900(this.editor);
    }
}
