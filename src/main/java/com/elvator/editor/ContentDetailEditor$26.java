/*
 * Carries out a confirmed history deletion. It removes one path, or clears everything when path is
 * null, then steps the navigation dialog back and logs a confirmation. A no answer does nothing.
 */
package com.elvator.editor;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ResultListener;

final class ContentDetailEditor$26
    implements ResultListener
{

    @Override
    public final void onResult(boolean flag)
    {
        if (flag)
        {
            if (path != null)
            {
                history.removeHistory(path);
            } else
            {
                history.clearHistory();
            }
            // The dialog always steps back once. It steps back a second time only when the history
            // is now empty.
            dialog.onBackPressed();
            if (history.isHistoryEmpty())
            {
                dialog.onBackPressed();
            }
            AppConfig.logWarning(path != null ? "\u5df2\u5220\u9664" : "\u5df2\u6e05\u7a7a");
        }
    }

    final NavigationDialog dialog;
    final ContentDetailEditor editor;
    final RecentFiles history;
    final String path;

    ContentDetailEditor$26(ContentDetailEditor contentdetaileditor, String s, RecentFiles recentfiles, NavigationDialog navigationdialog)
    {
        editor = contentdetaileditor;
        path = s;
        history = recentfiles;
        dialog = navigationdialog;
    }
}
