package com.elvator.settings.appsmanager;

import java.util.List;

/**
 * Runs on the UI thread. It replaces the list with the freshly loaded one and rebuilds the rows.
 */
final class DMAliasEditActivity$2 implements Runnable {
    final DMAliasEditActivity activity;
    final List<AppInfo> list;

    DMAliasEditActivity$2(DMAliasEditActivity dmaliaseditactivity, List<AppInfo> list1)
    {
        activity = dmaliaseditactivity;
        list = list1;
    }

    @Override
    public final void run()
    {
        activity.appList = list;
        activity.refreshList();
    }

}
