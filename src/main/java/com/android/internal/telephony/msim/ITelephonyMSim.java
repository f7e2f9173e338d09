package com.android.internal.telephony.msim;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract keyed by subscription. endCall is code 1 and isRinging is code 2 in the stub.
 */
public abstract interface ITelephonyMSim
  extends IInterface
{
  public abstract boolean endCall(int subscription)
    throws RemoteException;
  
  public abstract boolean isRinging(int subscription)
    throws RemoteException;
}
