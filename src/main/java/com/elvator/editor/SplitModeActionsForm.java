/*
 * Action list for one split mode chosen in SplitModesForm. Item 0 flips the mode between enabled
 * and disabled, saves all modes through the shared TextSplitter and goes back. Item 1 opens the
 * separator editor through SplitModesForm.showEditSplitMode.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class SplitModeActionsForm extends CommonListController {
    final SplitModesForm parent;
    final SplitMode splitMode;

    SplitModeActionsForm(SplitModesForm parent, CommonListActivity activity, SplitMode splitMode) {
        super(activity);
        this.parent = parent;
        this.splitMode = splitMode;
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        switch (menuItem.position) {
            case 0:
                // The new flag is the opposite of the current one; saveSplitModes runs after
                // setValid, so the saved modes include the change.
                final boolean oldValue = this.splitMode.isValid();
                final boolean newValue = !oldValue;
                this.splitMode.setValid(newValue);
                this.parent.owner.settings.saveSplitModes();
                // The notice reports the new state, e.g. a mode that was disabled is announced as
                // enabled.
                AppConfig.logWarning(newValue ? "已启用" : "已停用");
                this.activity.goBack(this.activity);
                break;
            case 1:
                this.parent.showEditSplitMode(this.splitMode);
                break;
            default:
                break;
        }
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        // The label names the action a click will take: disable when the mode is currently valid,
        // enable otherwise.
        list.add(new MenuItem(0, this.splitMode.isValid() ? "停用" : "启用"));
        list.add(new MenuItem(1, "编辑"));
    }

    @Override
    public final String getTitle() {
        return "拆分方案操作界面";
    }
}
