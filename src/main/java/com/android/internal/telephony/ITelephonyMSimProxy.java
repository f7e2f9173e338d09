package com.android.internal.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ITelephonyMSim: code 1 is endCall, 2 is showCallScreenWithDialpad and 3 is
 * showCallScreen, with arguments written in the order the stub reads them.
 */
final class ITelephonyMSimProxy
  implements ITelephonyMSim
{
  public static ITelephonyMSim defaultImpl;
  private IBinder remote;
  
  ITelephonyMSimProxy(IBinder remote)
  {
    this.remote = remote;
  }
  
  public final IBinder asBinder()
  {
    return this.remote;
  }
  
  public final String getInterfaceDescriptor()
  {
    return "com.android.internal.telephony.ITelephonyMSim";
  }
  
  public final boolean endCall(int subscription)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.ITelephonyMSim");
      data.writeInt(subscription);
      // Falls back to the default impl only when transact reports the code unhandled and an impl
      // is set.
      boolean handled = this.remote.transact(1, data, reply, 0);
      if ((!handled) && (ITelephonyMSim.Stub.getDefaultImpl() != null)) {
        return ITelephonyMSim.Stub.getDefaultImpl().endCall(subscription);
      }
      // The exception header comes before the result int, as the stub writes them.
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public final boolean showCallScreenWithDialpad(boolean showDialpad)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.ITelephonyMSim");
      // Booleans travel as an int: 1 for true, 0 for false.
      data.writeInt(showDialpad ? 1 : 0);
      boolean handled = this.remote.transact(2, data, reply, 0);
      if ((!handled) && (ITelephonyMSim.Stub.getDefaultImpl() != null)) {
        return ITelephonyMSim.Stub.getDefaultImpl().showCallScreenWithDialpad(showDialpad);
      }
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public final boolean showCallScreen()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.ITelephonyMSim");
      boolean handled = this.remote.transact(3, data, reply, 0);
      if ((!handled) && (ITelephonyMSim.Stub.getDefaultImpl() != null)) {
        return ITelephonyMSim.Stub.getDefaultImpl().showCallScreen();
      }
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
