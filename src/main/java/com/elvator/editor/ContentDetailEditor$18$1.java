/*
 * The second page of the save flow, opened by the $18 listener. It offers two save targets and
 * passes the choice to the editor's saveWithType. Each entry's position and label both come from
 * the same ActionIds constant, so one constant both identifies and names the entry.
 */
package com.elvator.editor;

import com.elvator.common.AppUtils;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;

import java.util.List;

final class ContentDetailEditor$18$1 extends ListPage
{
    final ContentDetailEditor$18 parent;

    ContentDetailEditor$18$1(ContentDetailEditor$18 listener)
    {
        super();
        parent = listener;
    }

    @Override
    public final String getTitle()
    {
        return "\u4fdd\u5b58\u7c7b\u578b\u9009\u62e9\u754c\u9762";
    }

    @Override
    public final void loadItems(List<ListItem> list)
    {
        list.add(new MenuItem(ActionIds.SAVE_AS_TXT, parent.editor.getString(ActionIds.SAVE_AS_TXT)));
        list.add(new MenuItem(ActionIds.SAVE_TO_NOTEPAD, parent.editor.getString(ActionIds.SAVE_TO_NOTEPAD)));
    }

    @Override
    public final void onItemSelected(NavigationDialog navigationdialog, MenuItem menuitem)
    {
        // The dismiss listener is cleared first, so this dismiss does not call whatever listener
        // the dialog had.
        navigationdialog.setOnDismissListener(null);
        navigationdialog.dismiss();
        if (menuitem.position == ActionIds.SAVE_AS_TXT)
        {
            // Both targets call saveWithType with true as the second argument. The first argument
            // is false for the text file and true for the notepad.
            parent.editor.saveWithType(false, true);
            return;
        }
        if (menuitem.position == ActionIds.SAVE_TO_NOTEPAD)
        {
            // saving to the notepad needs a notepad version newer than 4119
            if (AppUtils.getVersionCode(parent.editor, "com.elvator.notepad") <= 4119)
            {
                AppConfig.log("\u8bf7\u5b89\u88c5\u65b0\u7248\u70b9\u660e\u8bb0\u4e8b\u540e\u518d\u8bd5!");
                return;
            } else
            {
                parent.editor.saveWithType(true, true);
                return;
            }
        } else
        {
            return;
        }
    }
}
