package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Each method is one Binder transaction, so any call can fail with RemoteException.
 */
public abstract interface ITelephonyMSim
  extends IInterface
{
  public abstract boolean endCall(int subscription)
    throws RemoteException;
  
  public abstract boolean showCallScreen()
    throws RemoteException;
  
  public abstract boolean showCallScreenWithDialpad(boolean showDialpad)
    throws RemoteException;
}
