package com.elvator.phoneapp;

import android.os.IInterface;
import android.os.RemoteException;

public interface IActionFinishedCallback extends IInterface {
    /**
     * The receiving stub writes nothing to the reply parcel for this call.
     */
    void onFinished(int actionId) throws RemoteException;

}
