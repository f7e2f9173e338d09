/*
 * Defines a Binder contract for ending a call and asking whether a subscription is ringing, with
 * both requests keyed by a subscription int. Stub.onTransact answers transaction 1 with endCall
 * and transaction 2 with isRinging, matching the codes TelephonyMSimProxy sends, and replies with
 * a no-exception marker followed by 1 or 0. asInterface returns the in-process implementation
 * registered under the descriptor, or otherwise a new TelephonyMSimProxy around the binder. The
 * fallback used for unhandled transactions lives in TelephonyMSimProxy.defaultImpl.
 */
package com.android.internal.telephony.msim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ITelephonyMSim
  extends IInterface
{
  public abstract boolean endCall(int subscription)
    throws RemoteException;
  
  public abstract boolean isRinging(int subscription)
    throws RemoteException;

  /**
   * Fallback that has no binder and reports false for both queries.
   */
  public static class Default
    implements ITelephonyMSim
  {
    public IBinder asBinder()
    {
      return null;
    }

    public boolean endCall(int subscription)
    {
      return false;
    }

    public boolean isRinging(int subscription)
    {
      return false;
    }
  }

  public static abstract class Stub
    extends Binder
    implements ITelephonyMSim
  {
    public Stub()
    {
      attachInterface(this, "com.android.internal.telephony.msim.ITelephonyMSim");
    }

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
     * The first non-null value wins. Later calls return false without replacing it, because the
     * slot is checked for null first.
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
        // Codes other than 1, 2 and the descriptor query go to Binder's base handling.
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case 1598968902: 
        reply.writeString("com.android.internal.telephony.msim.ITelephonyMSim");
        return true;
      case 1: 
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
        // Reads the single int the proxy wrote after the token and passes it through unchecked.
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
}
