/*
 * Defines a binder callback that delivers audio bytes in chunks and then signals the end. A Stub
 * subclass receives two transaction codes: audioAvailable with a byte array, offset and size, and
 * done with no arguments. asInterface returns the same-process object when one is registered under
 * the descriptor, otherwise a SpeakItemDataCallbackProxy around the binder. Default ignores both
 * calls, and the static get and set pair manage one shared defaultImpl field held on
 * SpeakItemDataCallbackProxy.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakItemDataCallback extends IInterface {
    void audioAvailable(byte[] buf, int offset, int size) throws RemoteException;

    void done() throws RemoteException;

    public static class Default implements ISpeakItemDataCallback{

        @Override
        public void audioAvailable(byte[] buf, int offset, int size) {

        }

        @Override
        public void done() {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISpeakItemDataCallback {

        public Stub() {
            this.attachInterface(this, "com.elvator.phoneapp.ISpeakItemDataCallback");
        }

        public static ISpeakItemDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A null or foreign-typed result sends calls through the proxy instead of the
                // local object.
                IInterface localInterface = binder.queryLocalInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
                if (localInterface != null && localInterface instanceof ISpeakItemDataCallback) {
                    return (ISpeakItemDataCallback) localInterface;
                } else {
                    return new SpeakItemDataCallbackProxy(binder);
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
                    reply.writeString("com.elvator.phoneapp.ISpeakItemDataCallback");
                    return true;
                }

                case TRANSACTION_audioAvailable: {
                    data.enforceInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
                    // createByteArray reads a length-prefixed array, so it yields null when the
                    // sender wrote a null array; offset and size are then forwarded as read, with
                    // no check against the array's length here.
                    byte[] buf = data.createByteArray();
                    int offset = data.readInt();
                    int size = data.readInt();
                    this.audioAvailable(buf, offset, size);
                    return true;
                }

                case TRANSACTION_done: {
                    // Each code checks the token again, because every transaction arrives in its
                    // own parcel.
                    data.enforceInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
                    this.done();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, so audioAvailable
         * is +0 and done is +1; the sender and the receiver must use the same numbers.
         */
        static final int TRANSACTION_audioAvailable = (FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_done = (FIRST_CALL_TRANSACTION + 1);

        public static ISpeakItemDataCallback getDefaultImpl() {
            return SpeakItemDataCallbackProxy.defaultImpl;
        }

        /**
         * Stores impl only when no default is set yet and impl is non-null; otherwise it returns
         * false.
         */
        public static boolean setDefaultImpl(ISpeakItemDataCallback impl) {
            if (SpeakItemDataCallbackProxy.defaultImpl == null && impl != null) {
                SpeakItemDataCallbackProxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
    }
}
