package com.elvator.phoneapp;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeakCallback extends IInterface {
    /**
     * Two ints, delivered by the stub in the order they were written.
     */
    void onFinished(int code, int code1) throws RemoteException;
}
