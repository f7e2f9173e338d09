package com.android.internal.telephony.msim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ITelephonyMSim$Stub
  extends Binder
  implements ITelephonyMSim
{
  public ITelephonyMSim$Stub()
  {
    attachInterface(this, "com.android.internal.telephony.msim.ITelephonyMSim");
  }
  
  /**
   * Same-process callers get the stub directly, and remote ones get a TelephonyMSimProxy. A null
   * binder yields null.
   */
  public static ITelephonyMSim asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface iin = binder.queryLocalInterface("com.android.internal.telephony.msim.ITelephonyMSim");
    if ((iin != null) && ((iin instanceof ITelephonyMSim))) {
      return (ITelephonyMSim)iin;
    }
    return new TelephonyMSimProxy(binder);
  }
  
  public static ITelephonyMSim getDefaultImpl()
  {
    return TelephonyMSimProxy.defaultImpl;
  }
  
  /**
   * Only the first non-null implementation is stored. Returns whether this call stored it.
   */
  public static boolean setDefaultImpl(ITelephonyMSim impl)
  {
    if ((TelephonyMSimProxy.defaultImpl == null) && (impl != null))
    {
      TelephonyMSimProxy.defaultImpl = impl;
      return true;
    }
    return false;
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean result = false;
    switch (code)
    {
    default: 
      return super.onTransact(code, data, reply, flags);
    // interface descriptor query
    case 1598968902: 
      reply.writeString("com.android.internal.telephony.msim.ITelephonyMSim");
      return true;
    case 1: 
      // Throws if the caller's interface token differs, so arguments are never read from a foreign
      // parcel.
      data.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
      int subscription = data.readInt();
      boolean ended = endCall(subscription);
      reply.writeNoException();
      if (ended) {
        result = true;
      }
      reply.writeInt(result ? 1 : 0);
      return true;
    case 2: 
      data.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
      // The subscription is read inline. The reply carries 1 when ringing and 0 otherwise.
      boolean ringing = isRinging(data.readInt());
      reply.writeNoException();
      if (ringing) {
        result = true;
      }
      reply.writeInt(result ? 1 : 0);
      return true;
    }
  }
}
