package com.elvator.phoneapp;

import android.os.IBinder;

/**
 * No-op implementation with no binder; asBinder returns null.
 */
public class IActionFinishedCallback$Default implements IActionFinishedCallback{

    @Override
    public void onFinished(int actionId) {

    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
