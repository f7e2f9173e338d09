package com.elvator.phonepackage;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class SimSelecter$4 implements Callback {
    final SimSelecter activity;

    SimSelecter$4(SimSelecter simSelecter) {
        this.activity = simSelecter;
    }

    @Override
    public final void onTriggered() {
        this.activity.items.clear();
        this.activity.items.add(new MenuItem(R.string.sendsmswithsim1, PhoneSimManager.getSimInfo(this.activity, 0) + this.activity.getString(R.string.sendsmswithsim1)));
        this.activity.items.add(new MenuItem(R.string.sendsmswithsim2, PhoneSimManager.getSimInfo(this.activity, 1) + this.activity.getString(R.string.sendsmswithsim2)));
    }
}
