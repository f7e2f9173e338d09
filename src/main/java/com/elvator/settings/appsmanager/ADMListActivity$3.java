package com.elvator.settings.appsmanager;

import com.elvator.common.view.SelectListener;

/**
 * Tap handler; it calls the static onViewAction hook, which does nothing in the base class.
 */
final class ADMListActivity$3 implements SelectListener {
    final ADMListActivity activity;

    ADMListActivity$3(ADMListActivity admlistactivity)
    {
        activity = admlistactivity;
    }

    @Override
    public final void onSelected()
    {
    }

    @Override
    public final void onTap()
    {
        ADMListActivity.onViewAction();
    }

}
