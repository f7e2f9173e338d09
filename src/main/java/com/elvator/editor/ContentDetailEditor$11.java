/*
 * Search results page whose behaviour is fixed when it is built. In plain mode, picking a result
 * moves the editor to that result's text position and closes the dialog. In multi-select mode a
 * select-all entry heads the list and taps toggle selection with spoken feedback. A swipe up then
 * collects the selected positions and asks for confirmation before ContentDetailEditor$11$2 runs
 * the replacement. The results list is shared, so the flags set here are the ones the swipe up
 * reads.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

final class ContentDetailEditor$11 extends ListPage {
    final ContentDetailEditor editor;
    final boolean multiSelectMode;
    final List items;
    final String regex;
    final String replacement;
    final NavigationDialog dialog;
    /**
     * Kept outside items, so it appears only in multi-select mode and is never counted as a
     * replacement target.
     */
    MenuItem selectAllItem;

    ContentDetailEditor$11(ContentDetailEditor contentDetailEditor, boolean z, List list, String str, String str2, NavigationDialog navigationDialog) {
        this.editor = contentDetailEditor;
        this.multiSelectMode = z;
        this.items = list;
        this.regex = str;
        this.replacement = str2;
        this.dialog = navigationDialog;
        this.selectAllItem = new ContentDetailEditor$11$1(this, "全部选中");
    }

    @Override
    public final String getTitle() {
        return this.multiSelectMode ? "查找结果界面，选中要替换的内容，右滑替换" : "查找结果界面";
    }

    @Override
    public final void onItemSelected(NavigationDialog dialog, MenuItem item) {
        int i = 0;
        int i2;
        if (this.multiSelectMode) {
            boolean b = !item.isMultiSelected();
            item.setMultiSelected(b);
            // Position -1 marks the select-all entry, while real results carry text offsets.
            // Selecting that entry sets every result to its new state.
            if (item.position == -1) {
                while (i < this.items.size()) {
                    ((MenuItem) this.items.get(i)).setMultiSelected(b);
                    i++;
                }
                SpeakManager.getInstance().speak(b ? "已全部选中" : "已取消全部选中");
            } else {
                SpeakManager.getInstance().speak((b ? "已选中" : "取消选中") + item.item + "," + item.description);
                if (b) {
                    // the select-all entry is checked only when every item is selected
                    i2 = 1;
                    for (int j = 0; j < this.items.size(); j++) {
                        if (!((MenuItem) this.items.get(j)).isMultiSelected()) {
                            i2 = 0;
                            break;
                        }
                    }
                    this.selectAllItem.setMultiSelected(i2 != 0);
                } else {
                    // Deselecting any single result always unchecks the select-all entry.
                    this.selectAllItem.setMultiSelected(false);
                }
            }
            // Refresh so the toggled labels and spoken suffixes are redrawn.
            dialog.refreshItems();
            return;
        }
        ContentDetailEditor.access$4500(this.editor, item.position);
        AppConfig.log("已跳转");
        dialog.dismiss();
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
            ArrayList list = new ArrayList();
            for (int i = 0; i < this.items.size(); i++) {
                MenuItem item = (MenuItem) this.items.get(i);
                if (item.isMultiSelected()) {
                    list.add(Integer.valueOf(item.position));
                }
            }
            // With nothing selected the swipe is ignored. Otherwise the count, for example 3
            // picks, goes into the confirmation question.
            if (!list.isEmpty()) {
                ConfirmDialog.showConfirm(this.editor, "确定要替换" + list.size() + "处关键字吗?", new ContentDetailEditor$11$2(this, list));
            }
        }
    }
}
