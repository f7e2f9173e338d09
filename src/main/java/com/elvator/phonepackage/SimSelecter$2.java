package com.elvator.phonepackage;

import com.elvator.support.dialog.ResultListener;

final class SimSelecter$2 implements ResultListener {
    final SimSelecter activity;
    final int slotId;

    SimSelecter$2(SimSelecter simSelecter, int i) {
        this.activity = simSelecter;
        this.slotId = i;
    }

    @Override
    public final void onResult(boolean confirmed) {
        if (confirmed) {
            this.activity.callWithSim(this.slotId);
        }
        this.activity.finish();
    }
}
