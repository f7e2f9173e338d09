package com.elvator.phoneapp;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeakItemDataCallback extends IInterface {
    /**
     * buf arrives as a fresh array; offset and size travel separately from it.
     */
    void audioAvailable(byte[] buf, int offset, int size) throws RemoteException;

    void done() throws RemoteException;
}
