/*
 * Edits the separator set of one split mode. selectedChars starts from the mode's current
 * separators and changes only in memory as the user toggles punctuation rows or the select-all
 * row. Only the gesture in onGesture writes it back to the mode, saves all modes and leaves. Rows
 * use their index into punctuationChars as the position, and -1 marks the select-all row.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class SplitSeparatorsForm extends CommonListController {
    final SplitModesForm parent;
    final SplitMode splitMode;
    // Punctuation marks that can be chosen as split separators
    private final String punctuationChars;
    private String selectedChars;

    SplitSeparatorsForm(SplitModesForm parent, CommonListActivity activity, SplitMode splitMode) {
        super(activity);
        this.parent = parent;
        this.splitMode = splitMode;
        this.punctuationChars = "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n \u3000+-©…";
        this.selectedChars = splitMode.getSeperator();
    }

    /**
     * Compares only the lengths; select-all copies punctuationChars whole, so the check is true
     * right after it.
     */
    private boolean isAllSelected() {
        return this.punctuationChars.length() == this.selectedChars.length();
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        if (menuItem.position == -1) {
            boolean isAllSelected = isAllSelected();
            // The spoken message is derived from the state before the switch, so it matches the
            // action taken.
            AppConfig.log("已" + (isAllSelected ? "取消全部选中" : "全部选中"));
            // Clearing leaves an empty string, which onGesture refuses to save.
            this.selectedChars = isAllSelected ? "" : this.punctuationChars;
            // The items are rebuilt because select-all changes every row's label and the
            // select-all label at once.
            List<ListItem> items = getItems();
            items.clear();
            loadItems(items);
            refreshList();
            return;
        }
        // Positions 0 and up index punctuationChars, the same index loadItems gave the row.
        char charAt = this.punctuationChars.charAt(menuItem.position);
        if (this.selectedChars.contains(String.valueOf(charAt))) {
            // replace removes every occurrence of the character, e.g. toggling "，" off in "，。"
            // leaves "。".
            this.selectedChars = this.selectedChars.replace(String.valueOf(charAt), "");
            menuItem.description = "未选中";
        } else {
            // New characters are appended, so the saved separators follow the order in which they
            // were picked.
            this.selectedChars += charAt;
            menuItem.description = "已选中";
        }
        AppConfig.logWarning(menuItem.description);
        refreshList();
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        list.add(new MenuItem(-1, isAllSelected() ? "取消全部选中" : "全部选中"));
        for (int i = 0; i < this.punctuationChars.length(); i++) {
            char charAt = this.punctuationChars.charAt(i);
            // Row i shows punctuation character i, with its selection state taken from
            // selectedChars.
            list.add(new MenuItem(i, DeviceInfo.formatForSpeech(charAt), this.selectedChars.contains(String.valueOf(charAt)) ? "已选中" : "未选中"));
        }
    }

    @Override
    public final String getTitle() {
        return "拆分方案编辑界面，请选择拆分标点右滑保存";
    }

    @Override
    public final void onGesture() {
        // An empty selection is rejected here, so a mode saved from this form keeps at least one
        // separator.
        if (TextUtils.isEmpty(this.selectedChars)) {
            AppConfig.log("您至少需要选中1个符号！");
            return;
        }
        this.splitMode.setSeperator(this.selectedChars);
        this.parent.owner.settings.saveSplitModes();
        AppConfig.logWarning("设置成功");
        this.activity.goBack(this.activity);
    }
}
