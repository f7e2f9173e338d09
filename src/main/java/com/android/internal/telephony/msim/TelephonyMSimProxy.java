/*
 * Client-side proxy for the msim ITelephonyMSim contract. It turns endCall and isRinging into
 * synchronous Binder transactions 1 and 2, each carrying the descriptor token and the subscription
 * int. Each method falls back to Stub's default implementation when the remote side does not
 * handle the code. Otherwise it rethrows any remote exception and decodes the reply int.
 */
package com.android.internal.telephony.msim;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TelephonyMSimProxy
  implements ITelephonyMSim
{
  public static ITelephonyMSim defaultImpl;
  private IBinder remote;
  
  TelephonyMSimProxy(IBinder remote)
  {
    this.remote = remote;
  }
  
  public final IBinder asBinder()
  {
    return this.remote;
  }
  
  public final boolean endCall(int subscription)
    throws RemoteException
  {
    // Starts true and flips only on a reply of 0, so any nonzero reply, for example 2, reads as
    // true.
    boolean result = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
      data.writeInt(subscription);
      boolean handled = this.remote.transact(1, data, reply, 0);
      if ((!handled) && (ITelephonyMSim.Stub.getDefaultImpl() != null))
      {
        result = ITelephonyMSim.Stub.getDefaultImpl().endCall(subscription);
        return result;
      }
      reply.readException();
      int value = reply.readInt();
      if (value == 0) {
        result = false;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public final String getInterfaceDescriptor()
  {
    return "com.android.internal.telephony.msim.ITelephonyMSim";
  }
  
  public final boolean isRinging(int subscription)
    throws RemoteException
  {
    // Starts from the opposite value to endCall, but the mapping is the same: nonzero gives true
    // and 0 gives false.
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
      data.writeInt(subscription);
      boolean handled = this.remote.transact(2, data, reply, 0);
      if ((!handled) && (ITelephonyMSim.Stub.getDefaultImpl() != null))
      {
        result = ITelephonyMSim.Stub.getDefaultImpl().isRinging(subscription);
        return result;
      }
      reply.readException();
      int value = reply.readInt();
      if (value != 0) {
        result = true;
      }
      return result;
    }
    finally
    {
      // Both parcels are recycled even when the fallback path returns early or readException
      // throws.
      reply.recycle();
      data.recycle();
    }
  }
}
