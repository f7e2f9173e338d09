/*
 * Defines a Binder contract for three call-control requests: ending a call on a given
 * subscription, and showing the call screen with or without the dialpad. Stub is the receiving
 * side. Its constructor registers the descriptor, and onTransact checks the caller's token, reads
 * the arguments in the order they were written, calls the matching abstract method and replies
 * with a no-exception marker followed by 1 or 0. asInterface returns the in-process object when
 * one is registered, and otherwise wraps the binder in ITelephonyMSimProxy. Default answers false
 * to every request.
 */
package com.android.internal.telephony;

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
  
  public abstract boolean showCallScreen()
    throws RemoteException;
  
  public abstract boolean showCallScreenWithDialpad(boolean showDialpad)
    throws RemoteException;

  /**
   * Fallback implementation: it has no binder (asBinder returns null) and reports false for every
   * request.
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

    public boolean showCallScreen()
    {
      return false;
    }

    public boolean showCallScreenWithDialpad(boolean showDialpad)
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
      attachInterface(this, "com.android.internal.telephony.ITelephonyMSim");
    }

    /**
     * A null binder gives null. queryLocalInterface only yields an object when this descriptor was
     * attached in the same process, so local callers skip parcel marshalling.
     */
    public static ITelephonyMSim asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.android.internal.telephony.ITelephonyMSim");
      if ((iin != null) && ((iin instanceof ITelephonyMSim))) {
        return (ITelephonyMSim)iin;
      }
      return new ITelephonyMSimProxy(binder);
    }

    public static ITelephonyMSim getDefaultImpl()
    {
      return ITelephonyMSimProxy.defaultImpl;
    }

    /**
     * Only the first non-null implementation is kept. A later call, or a call with null, leaves
     * the slot unchanged and returns false.
     */
    public static boolean setDefaultImpl(ITelephonyMSim impl)
    {
      if ((ITelephonyMSimProxy.defaultImpl == null) && (impl != null))
      {
        ITelephonyMSimProxy.defaultImpl = impl;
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
      // Stays false unless the dispatched method returns true, so the reply int is 1 exactly when
      // the method reported true.
      boolean result = false;
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case 1598968902: 
        reply.writeString("com.android.internal.telephony.ITelephonyMSim");
        return true;
      case 1: 
        // Rejects a parcel whose interface token does not match this descriptor before any
        // argument is read.
        data.enforceInterface("com.android.internal.telephony.ITelephonyMSim");
        int subscription = data.readInt();
        boolean ended = endCall(subscription);
        reply.writeNoException();
        if (ended) {
          result = true;
        }
        reply.writeInt(result ? 1 : 0);
        return true;
      case 2: 
        data.enforceInterface("com.android.internal.telephony.ITelephonyMSim");
        // Any nonzero int counts as true; for example, 2 reads as showDialpad = true.
        boolean showDialpad;
        if (data.readInt() != 0) {
          showDialpad = true;
        } else {
          showDialpad = false;
        }
        boolean shownWithDialpad = showCallScreenWithDialpad(showDialpad);
        reply.writeNoException();
        if (shownWithDialpad) {
          result = true;
        }
        reply.writeInt(result ? 1 : 0);
        return true;
      // Code 3 maps to showCallScreen and code 2 to the dialpad variant, so the numbering does not
      // follow the declaration order of the methods.
      case 3: 
        data.enforceInterface("com.android.internal.telephony.ITelephonyMSim");
        boolean shown = showCallScreen();
        reply.writeNoException();
        if (shown) {
          result = true;
        }
        reply.writeInt(result ? 1 : 0);
        return true;
      }
    }
  }
}
