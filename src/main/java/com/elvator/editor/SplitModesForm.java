/*
 * Lists the split modes held by the shared TextSplitter. Tapping one opens SplitModeActionsForm
 * for it, and showEditSplitMode is the route that form uses to open SplitSeparatorsForm for the
 * same mode.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class SplitModesForm extends CommonListController {
    final DMEditorSettings owner;

    SplitModesForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
    }

    void showEditSplitMode(SplitMode splitMode) {
        this.activity.openForm(new SplitSeparatorsForm(this, this.activity, splitMode));
    }

    @Override
    public final void onItemClicked(final ListItem listItem) {
        // The cast relies on loadItems filling the list only with the entries from getSplitModes.
        final SplitMode splitMode = (SplitMode) listItem;
        this.activity.openForm(new SplitModeActionsForm(this, this.activity, splitMode));
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        list.addAll(this.owner.settings.getSplitModes());
    }

    @Override
    public final String getTitle() {
        return "拆分设置界面";
    }
}
