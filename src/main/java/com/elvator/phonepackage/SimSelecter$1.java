package com.elvator.phonepackage;

import android.view.View;
import android.widget.AdapterView;

final class SimSelecter$1 implements AdapterView.OnItemClickListener {
    final SimSelecter activity;

    SimSelecter$1(SimSelecter simSelecter) {
        this.activity = simSelecter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int slotId, long id) {
        switch (this.activity.optionIds[slotId]) {
            case R.string.callwithsim1:
                SimSelecter.callFromSlot(this.activity, 0);
                break;
            case R.string.callwithsim2:
                SimSelecter.callFromSlot(this.activity, 1);
                break;
            case R.string.sendsmswithsim1:
                this.activity.setResult(1);
                this.activity.finish();
                break;
            case R.string.sendsmswithsim2:
                this.activity.setResult(2);
                this.activity.finish();
                break;
            default:
                break;
        }
    }
}
