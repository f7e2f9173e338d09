/*
 * Client-side proxy that sends a multipart text request across a Binder. sendMultipartText writes
 * the descriptor token and its arguments into pooled Parcels, makes a synchronous transaction 1,
 * and then reads the reply back into the caller's own lists. If the remote side does not handle
 * the transaction, the call goes to the default implementation held by ISmsMSim$Stub instead.
 */
package com.android.internal.telephony.msim;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class SmsMSimProxy
  implements ISmsMSim
{
  /**
   * Static, so one fallback is shared by every proxy instance.
   */
  public static ISmsMSim defaultImpl;
  private IBinder remote;
  
  SmsMSimProxy(IBinder remote)
  {
    this.remote = remote;
  }
  
  public final IBinder asBinder()
  {
    return this.remote;
  }
  
  public final String getInterfaceDescriptor()
  {
    return "com.android.internal.telephony.msim.ISmsMSim";
  }
  
  public final void sendMultipartText(String destinationAddress, String serviceCenterAddress, List<String> parts, List<PendingIntent> sentIntents, List<PendingIntent> deliveryIntents, int subscription)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.android.internal.telephony.msim.ISmsMSim");
      data.writeString(destinationAddress);
      data.writeString(serviceCenterAddress);
      data.writeStringList(parts);
      data.writeTypedList(sentIntents);
      data.writeTypedList(deliveryIntents);
      data.writeInt(subscription);
      // Flags of 0 make the call block until the remote side replies.
      boolean handled = this.remote.transact(1, data, reply, 0);
      if ((!handled) && (ISmsMSim$Stub.getDefaultImpl() != null))
      {
        ISmsMSim$Stub.getDefaultImpl().sendMultipartText(destinationAddress, serviceCenterAddress, parts, sentIntents, deliveryIntents, subscription);
        return;
      }
      // Rethrows any exception the remote side wrote, before the caller's lists are overwritten
      // with the returned contents.
      reply.readException();
      reply.readStringList(parts);
      reply.readTypedList(sentIntents, PendingIntent.CREATOR);
      reply.readTypedList(deliveryIntents, PendingIntent.CREATOR);
      return;
    }
    finally
    {
      // Parcels return to the pool on every exit path, including the fallback return and thrown
      // exceptions.
      reply.recycle();
      data.recycle();
    }
  }
}
