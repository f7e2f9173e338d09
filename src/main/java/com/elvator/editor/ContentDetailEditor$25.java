/*
 * Lists the recent-files history as a navigation page. Choosing an entry stores its index and
 * pushes the $25$1 action page, which reads the path back by that index.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;

import java.io.File;
import java.util.List;

final class ContentDetailEditor$25 extends ListPage
{
    int selectedIndex;

    @Override
    public final String getTitle()
    {
        return "\u6253\u5f00\u5386\u53f2\u7ba1\u7406\u754c\u9762";
    }

    @Override
    public final void loadItems(List<ListItem> list)
    {
        List<String> list1 = history.getHistory();
        for (int i = 0; i < list1.size(); i++)
        {
            String s = list1.get(i);
            File file = new File(s);
            // Each entry's position is its list index, its label is the file name and its extra is
            // the full path. For example, /x/y/b.txt is shown as b.txt.
            list.add(new MenuItem(i, file.getName(), s));
        }

    }

    @Override
    public final void onItemSelected(NavigationDialog navigationdialog, MenuItem menuitem)
    {
        // selectedIndex is read later by $25$1.
        selectedIndex = menuitem.position;
        navigationdialog.navigateTo(new ContentDetailEditor$25$1(this));
    }

    final ContentDetailEditor editor;
    final RecentFiles history;

    ContentDetailEditor$25(ContentDetailEditor contentdetaileditor, RecentFiles recentfiles)
    {
        super();
        editor = contentdetaileditor;
        history = recentfiles;
    }
}
