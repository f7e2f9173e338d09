/*
 * Client side of IImei: getImei writes the descriptor token and slot into a parcel, runs
 * transaction 1 on the remote binder and reads back the string.
 */
package com.elvator.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ImeiProxy implements IImei {
   private IBinder remote;
   public static IImei defaultImpl;

   ImeiProxy(IBinder remote) {
      this.remote = remote;
   }

   public IBinder asBinder() {
      return this.remote;
   }

   public String getInterfaceDescriptor() {
      return "com.elvator.telephony.IImei";
   }

   public String getImei(int slotId) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("com.elvator.telephony.IImei");
         data.writeInt(slotId);
         // If the transaction reports failure and a default implementation is registered, that
         // implementation answers instead; otherwise readException rethrows any remote error
         // before the string is read.
         if(this.remote.transact(1, data, reply, 0) || IImei.Stub.getDefaultImpl() == null) {
            reply.readException();
            result = reply.readString();
            return result;
         }

         result = IImei.Stub.getDefaultImpl().getImei(slotId);
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }
}
