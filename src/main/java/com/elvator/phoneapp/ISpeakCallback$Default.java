package com.elvator.phoneapp;

import android.os.IBinder;

/**
 * No-op implementation; asBinder returns null, so there is no binder behind it.
 */
public class ISpeakCallback$Default implements ISpeakCallback{

    @Override
    public void onFinished(int status, int exception) {

    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
