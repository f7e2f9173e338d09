package com.elvator.phoneapp;

import android.os.IBinder;

/**
 * Ignores audio and completion; asBinder returns null.
 */
public class ISpeakItemDataCallback$Default implements ISpeakItemDataCallback{

    @Override
    public void audioAvailable(byte[] buf, int offset, int size) {

    }

    @Override
    public void done() {

    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
