/*
 * Page that lists the text splitter's split modes. On a pick it splits the editor's text with that
 * mode's pattern and passes the pieces on through ContentDetailEditor$13$2.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;

import java.util.List;

final class ContentDetailEditor$13 extends ListPage {
    final ContentDetailEditor editor;

    ContentDetailEditor$13(ContentDetailEditor contentDetailEditor) {
        this.editor = contentDetailEditor;
    }

    @Override
    public final String getTitle() {
        return "拆分编辑界面";
    }

    @Override
    public final void onItemSelected(NavigationDialog navDialog, MenuItem item) {
        int position = item.position;
        // The entry's position is the mode's index in getSplitModes, so this lookup finds the same
        // mode that was listed.
        String reg = ((SplitMode) this.editor.textNavigator.getSplitModes().get(position)).getReg();
        this.editor.textNavigator.setCurrentSplitMode(position);
        // The current split mode is set before splitting. In chunk mode the stored fullText is
        // split instead of the edit field's text.
        this.editor.textNavigator.splitText(this.editor, this.editor.chunkMode ? this.editor.fullText : this.editor.editText.getText(), reg, new ContentDetailEditor$13$2(this, navDialog));
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        List splitModes = this.editor.textNavigator.getSplitModes();
        for (int i = 0; i < splitModes.size(); i++) {
            SplitMode splitMode = (SplitMode) splitModes.get(i);
            // Invalid modes are skipped without renumbering, which keeps every entry's position
            // equal to its list index.
            if (!splitMode.isValid()) {
                continue;
            } else if (i == 1) {
                list.add(new ContentDetailEditor$13$1(this, i, "按行拆分"));
            } else {
                list.add(new MenuItem(i, splitMode.getName() + "拆分"));
            }
        }
    }
}
