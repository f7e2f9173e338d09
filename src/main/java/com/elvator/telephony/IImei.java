/*
 * Binder interface in which getImei returns a string for a slot id. Stub is the service side: its
 * constructor registers the descriptor, so asInterface hands back the same object within the
 * process and wraps any other binder in an ImeiProxy. Default returns null. An optional fallback
 * implementation is kept in ImeiProxy's static field.
 */
package com.elvator.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImei extends IInterface {
   String getImei(int slotId) throws RemoteException;

   public static class Default implements IImei {
      @Override
      public IBinder asBinder() {
         return null;
      }

      @Override
      public String getImei(int slotId) {
         return null;
      }
   }

   public static abstract class Stub extends Binder implements IImei {

      public Stub() {
         this.attachInterface(this, "com.elvator.telephony.IImei");
      }

      public static IImei asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface("com.elvator.telephony.IImei");
         return iin != null && iin instanceof IImei ? (IImei) iin : new ImeiProxy(obj);
      }

      public static IImei getDefaultImpl() {
         return ImeiProxy.defaultImpl;
      }

      public static boolean setDefaultImpl(IImei impl) {
         // Only the first non-null implementation is stored; later calls return false and leave it
         // unchanged.
         if(ImeiProxy.defaultImpl == null && impl != null) {
            ImeiProxy.defaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.elvator.telephony.IImei");
            // The slot is read as one int, and the reply carries the no-exception marker before
            // the string, matching the order ImeiProxy writes and reads.
            String _result = this.getImei(data.readInt());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
         case 1598968902:
            reply.writeString("com.elvator.telephony.IImei");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
