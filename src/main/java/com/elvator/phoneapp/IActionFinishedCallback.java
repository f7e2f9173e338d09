/*
 * Defines a binder callback that reports a finished action by an int id. A Stub subclass receives
 * it: onTransact checks the descriptor token, reads the id and calls onFinished. asInterface gives
 * callers either the in-process object or an ActionFinishedCallbackProxy around the binder. Stub's
 * static getDefaultImpl and setDefaultImpl manage one shared defaultImpl field held on
 * ActionFinishedCallbackProxy.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionFinishedCallback extends IInterface {
    void onFinished(int actionId) throws RemoteException;

    /**
     * Ignores every callback and returns no binder, so it only works as a local object.
     */
    public static class Default implements IActionFinishedCallback{

        @Override
        public void onFinished(int actionId) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IActionFinishedCallback {

        public Stub() {
            this.attachInterface(this, "com.elvator.phoneapp.IActionFinishedCallback");
        }

        public static IActionFinishedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            String clsName = "com.elvator.phoneapp.IActionFinishedCallback";
            IInterface localObj = obj.queryLocalInterface(clsName);
            // A null result means the binder belongs to another process or carries another
            // descriptor, so calls go through the proxy.
            if (localObj == null || !(localObj instanceof IActionFinishedCallback))
                return new ActionFinishedCallbackProxy(obj);

            return (IActionFinishedCallback) localObj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.phoneapp.IActionFinishedCallback");
                    return true;
                }
                case TRANSACTION_onFinished: {
                    // Throws if the parcel's token does not match this descriptor, before any
                    // argument is read.
                    data.enforceInterface("com.elvator.phoneapp.IActionFinishedCallback");
                    int id = data.readInt();
                    onFinished(id);
                    // Only the id is read, and nothing is written to reply.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onFinished = (FIRST_CALL_TRANSACTION + 0);

        public static IActionFinishedCallback getDefaultImpl() {
            return ActionFinishedCallbackProxy.defaultImpl;
        }

        /**
         * Sets the shared default only once: it succeeds only when none is stored and impl is
         * non-null, so a second call returns false and keeps the first value.
         */
        public static boolean setDefaultImpl(IActionFinishedCallback impl) {
            if (ActionFinishedCallbackProxy.defaultImpl == null && impl != null) {
                ActionFinishedCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }
    }
}
