/*
 * Offers three text sizes and stores the one the user picks on the shared TextSplitter, then goes
 * back. Each item's position is the size itself, so the click handler needs no lookup table.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class FontSizeForm extends CommonListController {
    final DMEditorSettings owner;

    FontSizeForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        // The position is the size itself, e.g. the second row gives 32, which getFontName labels
        // as large.
        final int fontSize = menuItem.position;
        owner.settings.setTextSize(fontSize);
        AppConfig.logWarning("设置成功!");
        activity.goBack(activity);
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        int[] textSizes = {14, 32, 48};
        for (int textSize : textSizes) {
            list.add(new MenuItem(textSize, DMEditorSettings.getFontName(textSize)));
        }
    }

    @Override
    public final String getTitle() {
        return "字体设置界面";
    }
}
