/*
 * Defines a binder callback whose onFinished carries two ints. A Stub subclass receives it:
 * onTransact checks the descriptor token, reads both ints in order and calls onFinished.
 * asInterface returns the same-process object when one is registered under the descriptor,
 * otherwise a SpeakCallbackProxy around the binder. Default does nothing, and the static get and
 * set pair manage one shared defaultImpl field held on SpeakCallbackProxy.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakCallback extends IInterface {
    void onFinished(int code, int code1) throws RemoteException;

    /**
     * Discards both values and returns no binder.
     */
    public static class Default implements ISpeakCallback{

        @Override
        public void onFinished(int status, int exception) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISpeakCallback {

        public Stub() {
            this.attachInterface(this, "com.elvator.phoneapp.ISpeakCallback");
        }

        public static ISpeakCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // Finds the object attached in the Stub constructor only when the binder lives in
                // this process.
                IInterface localInterface = binder.queryLocalInterface("com.elvator.phoneapp.ISpeakCallback");
                if (localInterface != null && localInterface instanceof ISpeakCallback) {
                    return (ISpeakCallback) localInterface;
                } else {
                    return new SpeakCallbackProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.phoneapp.ISpeakCallback");
                    return true;
                }

                case TRANSACTION_onFinished: {
                    data.enforceInterface("com.elvator.phoneapp.ISpeakCallback");
                    // The ints are read in the order the sender wrote them; swapping these reads
                    // would swap the two arguments.
                    int first = data.readInt();
                    int second = data.readInt();
                    this.onFinished(first, second);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onFinished = (FIRST_CALL_TRANSACTION + 0);

        public static ISpeakCallback getDefaultImpl() {
            return SpeakCallbackProxy.defaultImpl;
        }

        /**
         * Accepts only the first non-null impl; after that, and for null, it returns false and
         * leaves the stored value alone.
         */
        public static boolean setDefaultImpl(ISpeakCallback impl) {
            if (SpeakCallbackProxy.defaultImpl == null && impl != null) {
                SpeakCallbackProxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
    }
}
