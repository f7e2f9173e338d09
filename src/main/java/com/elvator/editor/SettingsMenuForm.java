/*
 * Top menu of the editor settings: split settings, the skip-empty-line toggle, teleprompter
 * settings and font size. The navigation rows call back into the DMEditorSettings show methods.
 * The toggle row is handled in place by flipping the shared TextSplitter flag and relabelling
 * itself.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

/**
 * Top-level settings list. Item positions are R.string ids, so clicks are matched against the
 * same ids that loadItems uses.
 */
final class SettingsMenuForm extends CommonListController {
    final DMEditorSettings owner;

    SettingsMenuForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        // A click that matches none of the four ids does nothing.
        if (menuItem.position == R.string.split_settings) {
            this.owner.showSplitSettings();
        } else if (menuItem.position == R.string.skip_empty_line) {
            this.owner.settings.toggleSkipEmptyLine();
            // The label is read back after toggling, so it and the spoken notice describe the new
            // state.
            menuItem.description = owner.settings.isSkipEmptyLine() ? "开启" : "关闭";
            AppConfig.logWarning("已" + menuItem.description);
            refreshList();
        } else if (menuItem.position == R.string.teleprompter_settings) {
            this.owner.showTeleprompterSettings();
        } else if (menuItem.position == R.string.font_settings) {
            this.owner.showFontSettings();
        }
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        list.add(new MenuItem(R.string.split_settings, owner.getString(R.string.split_settings)));
        // The third argument is the row description, which shows whether skipping is on or off.
        list.add(new MenuItem(R.string.skip_empty_line, owner.getString(R.string.skip_empty_line), owner.settings.isSkipEmptyLine() ? "开启" : "关闭"));
        list.add(new MenuItem(R.string.teleprompter_settings, owner.getString(R.string.teleprompter_settings)));
        // The stored size is shown through getFontName, so any size other than 32 or 48 appears as
        // standard.
        final int size = owner.settings.getTextSize();
        list.add(new MenuItem(R.string.font_settings, owner.getString(R.string.font_settings), DMEditorSettings.getFontName(size)));
    }

    @Override
    public final String getTitle() {
        return "超级编辑器设置界面";
    }
}
