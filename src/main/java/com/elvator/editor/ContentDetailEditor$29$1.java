/*
 * Asks where to save a newly named file: the default folder under the device storage directory, or
 * a folder picked in DirectorySelector. The file name comes from editor.defaultFileName, which $29
 * sets just before showing this page.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.util.List;

final class ContentDetailEditor$29$1 extends ListPage
{

    @Override
    public final String getTitle()
    {
        return "\u4fdd\u5b58\u4f4d\u7f6e\u9009\u62e9\u754c\u9762";
    }

    @Override
    public final void loadItems(List<ListItem> list)
    {
        list.add(new MenuItem(0, "\u4fdd\u5b58\u5230\u9ed8\u8ba4\u76ee\u5f55\uff1a\u9ed8\u8ba4\u76ee\u5f55\u4e3a\u6839\u76ee\u5f55\u4e0b\u7684\u70b9\u660e\u8bb0\u4e8b\u76ee\u5f55"));
        list.add(new MenuItem(1, "\u9009\u62e9\u76ee\u5f55\u4fdd\u5b58"));
    }

    @Override
    public final void onItemSelected(NavigationDialog navigationdialog, MenuItem menuitem)
    {
        // The dismiss listener is cleared, so dismissing after a choice does not call the dialog's
        // dismiss listener.
        navigationdialog.setOnDismissListener(null);
        navigationdialog.dismiss();
        if (menuitem.position == 0)
        {
            File storageDir = DeviceInfo.getStorageDir(parent.editor);
            // The file is saved as defaultFileName inside a fixed subfolder of the storage
            // directory. True is passed as the second argument and forceSave as the third.
            parent.editor.saveToFile(new File(storageDir, (new StringBuilder()).append("\u70b9\u660e\u8bb0\u4e8b/").append(parent.editor.defaultFileName).toString()), true, parent.forceSave);
            return;
        }
        if (menuitem.position == 1)
        {
            Intent intent = new Intent(parent.editor, DirectorySelector.class);
            ContentDetailEditor contentdetaileditor = parent.editor;
            byte byte0;
            // Request code 5 is used when forceSave is set and 3 otherwise, so the returned result
            // can tell the two cases apart.
            if (parent.forceSave)
            {
                byte0 = 5;
            } else
            {
                byte0 = 3;
            }
            contentdetaileditor.startActivityForResult(intent, byte0);
            return;
        } else
        {
            return;
        }
    }

    final ContentDetailEditor$29 parent;

    ContentDetailEditor$29$1(ContentDetailEditor$29 listener)
    {
        super();
        parent = listener;
    }
}
