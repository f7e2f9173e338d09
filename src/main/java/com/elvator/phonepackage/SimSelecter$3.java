package com.elvator.phonepackage;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class SimSelecter$3 implements Callback {
    final SimSelecter activity;

    SimSelecter$3(SimSelecter simSelecter) {
        this.activity = simSelecter;
    }

    @Override
    public final void onTriggered() {
        this.activity.items.clear();
        this.activity.items.add(new MenuItem(R.string.callwithsim1, PhoneSimManager.getSimInfo(this.activity, 0) + this.activity.getString(R.string.callwithsim1)));
        this.activity.items.add(new MenuItem(R.string.callwithsim2, PhoneSimManager.getSimInfo(this.activity, 1) + this.activity.getString(R.string.callwithsim2)));
    }
}
