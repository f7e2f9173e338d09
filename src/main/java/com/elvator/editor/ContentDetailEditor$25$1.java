/*
 * The action page for one recent-files entry chosen on the $25 page: open it, go to its folder,
 * delete it, or clear all. It reads the path at the parent's selectedIndex on every selection, so
 * the history must still hold that index.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;

import java.io.File;
import java.util.List;

final class ContentDetailEditor$25$1 extends ListPage
{

    @Override
    public final String getTitle()
    {
        return "\u5386\u53f2\u64cd\u4f5c\u754c\u9762";
    }

    @Override
    public final void loadItems(List<ListItem> list)
    {
        list.add(new MenuItem(1, "\u6253\u5f00"));
        list.add(new MenuItem(2, "\u8fdb\u5165\u6587\u4ef6\u5939"));
        list.add(new MenuItem(3, "\u5220\u9664"));
        list.add(new MenuItem(4, "\u5168\u90e8\u6e05\u7a7a"));
    }

    @Override
    public final void onItemSelected(NavigationDialog navigationdialog, MenuItem menuitem)
    {
        // The path is looked up before the position is checked, so it is read even for clear all.
        String s = parent.history.getHistory().get(parent.selectedIndex);
        File file = new File(s);
        if (menuitem.position == 1)
        {
            if (file.exists())
            {
                // When the open succeeds, the dialog closes and this editor finishes. If openFile
                // returns false, nothing else happens and the dialog stays open.
                if (parent.history.openFile(parent.editor, s))
                {
                    navigationdialog.dismiss();
                    parent.editor.finish();
                    return;
                }
            } else
            {
                // A missing file only logs a warning, and its history entry is kept.
                AppConfig.logWarning("\u6587\u4ef6\u5df2\u88ab\u5220\u9664!");
                return;
            }
        } else
        if (menuitem.position == 2)
        {
            File parentFile = file.getParentFile();
            if (parentFile.exists())
            {
                // Opens the file explorer at the parent folder. Its result comes back to the
                // editor with request code 2.
                Intent intent = new Intent(parent.editor.getApplication(), FileExplorer.class);
                intent.putExtra("TargetPath", parentFile.getAbsolutePath());
                intent.putExtra("InvokeType", 2);
                parent.editor.startActivityForResult(intent, 2);
                return;
            } else
            {
                AppConfig.logWarning("\u6587\u4ef6\u5939\u5df2\u88ab\u5220\u9664!");
                return;
            }
        } else
        {
            if (menuitem.position == 3)
            {
                // Both delete actions go through deleteHistoryEntry; a null path means clear all.
                parent.editor.deleteHistoryEntry(navigationdialog, parent.history, s);
                return;
            }
            if (menuitem.position == 4)
            {
                parent.editor.deleteHistoryEntry(navigationdialog, parent.history, null);
                return;
            }
        }
    }

    final ContentDetailEditor$25 parent;

    ContentDetailEditor$25$1(ContentDetailEditor$25 page)
    {
        super();
        parent = page;
    }
}
