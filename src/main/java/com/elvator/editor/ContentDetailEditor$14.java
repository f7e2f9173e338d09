/*
 * Page for editing the pieces of a split text. In normal mode, tapping a piece opens a multiline
 * input dialog, and ContentDetailEditor$14$3 writes the result back. A swipe down toggles
 * multi-select mode and clears every selection; in that mode taps toggle one piece, or all of them
 * through the position -1 entry. A swipe up in multi-select mode replaces the whole text with the
 * selected pieces. A swipe left hands the pieces to ContentDetailEditor.access$3600. Both swipes
 * close the dialog, except a swipe up with nothing selected.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextInputDialog;

import java.util.List;

final class ContentDetailEditor$14 extends ListPage {
    final ContentDetailEditor editor;
    final List items;
    final NavigationDialog dialog;
    /**
     * Starts false and only onGestureDown flips it. setAllSelected copies it onto every piece's
     * multi-selectable flag.
     */
    boolean multiSelectMode;
    MenuItem selectAllItem;

    ContentDetailEditor$14(ContentDetailEditor contentDetailEditor, List list, NavigationDialog navigationDialog) {
        this.editor = contentDetailEditor;
        this.items = list;
        this.dialog = navigationDialog;
        this.multiSelectMode = false;
        this.selectAllItem = new ContentDetailEditor$14$1(this, "全部选中");
    }

    /**
     * Besides setting the selection, it makes each piece selectable or not to match the current
     * mode. That is why onGestureDown calls it right after flipping the mode.
     */
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem menuItem = (MenuItem) this.items.get(i);
            menuItem.setMultiSelected(selected);
            menuItem.setMultiSelectable(this.multiSelectMode);
        }
    }

    @Override
    public final String getTitle() {
        return "拆分编辑界面";
    }

    @Override
    public final void onItemSelected(NavigationDialog navDialog, MenuItem item) {
        int i2;
        if (this.multiSelectMode) {
            boolean b = !item.isMultiSelected();
            item.setMultiSelected(b);
            if (item.position == -1) {
                setAllSelected(b);
                SpeakManager.getInstance().speak(b ? "已全部选中" : "已取消全部选中");
            } else {
                SpeakManager.getInstance().speak((b ? "已选中" : "取消选中") + item.item + "," + item.description);
                if (b) {
                    boolean allSelected = true;
                    for (i2 = 1; i2 < this.items.size(); i2++) {
                        if (!((MenuItem) this.items.get(i2)).isMultiSelected()) {
                            allSelected = false;
                            break;
                        }
                    }
                    this.selectAllItem.setMultiSelected(allSelected);
                } else {
                    this.selectAllItem.setMultiSelected(false);
                }
            }
            navDialog.refreshItems();
            return;
        }
        TextInputDialog.setConfirmExit(true);
        TextInputDialog.show(this.editor, "", item.item, 1, new ContentDetailEditor$14$2(this), new ContentDetailEditor$14$3(this, item, navDialog));
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        if (this.multiSelectMode) {
            list.add(this.selectAllItem);
        }
        list.addAll(this.items);
    }

    @Override
    public final void onGestureUp() {
        if (this.multiSelectMode) {
            // Selected pieces are joined in list order, each followed by a newline. Picking "a"
            // and "c" from "a", "b", "c" gives "a\nc\n".
            StringBuilder result = new StringBuilder();
            boolean selected = false;
            for (MenuItem item : (List<MenuItem>) this.items) {
                if (item.isMultiSelected()) {
                    selected = true;
                    result.append(item.item).append("\n");
                }
            }
            // With nothing selected it logs a notice and returns early, leaving the dialog open.
            if (!selected) {
                AppConfig.log("您还未选中任何内容");
                return;
            }
            // The joined text goes to fullText in chunk mode and to the edit field otherwise, the
            // same choice ContentDetailEditor$13 makes when reading text to split.
            if (this.editor.chunkMode) {
                this.editor.fullText = result;
            } else {
                this.editor.editText.setText(result);
            }
            ContentDetailEditor.access$1500(this.editor);
            ContentDetailEditor.access$4500(this.editor, 0);
        }
        // Outside multi-select mode a swipe up only closes the dialog.
        this.dialog.dismiss();
    }

    @Override
    public final void onGestureDown() {
        this.multiSelectMode = !this.multiSelectMode;
        setAllSelected(false);
        AppConfig.log(this.multiSelectMode ? "切换为多选模式" : "退出多选模式");
        this.dialog.refreshItems();
    }

    @Override
    public final void onGestureLeft() {
        ContentDetailEditor.access$3600(this.editor, this.items);
        this.dialog.dismiss();
    }
}
