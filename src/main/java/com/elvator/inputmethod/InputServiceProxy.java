/*
 * Sends sendKey calls across a binder by writing the descriptor token, the key and the flag into a
 * Parcel in the order Stub reads them.
 */
package com.elvator.inputmethod;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class InputServiceProxy implements IInputService {
    private IBinder binder;

    InputServiceProxy(IBinder _arg_binder) {
        binder = _arg_binder;
    }


    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final String getInterfaceDescriptor() {
        return "com.elvator.inputmethod.IInputService";
    }

    @Override
    public final void sendKey(char key, int flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.inputmethod.IInputService");
            data.writeInt(key);
            data.writeInt(flag);
            // Flags 0 makes this a blocking call, and readException rethrows any exception the
            // receiving side wrote in place of writeNoException.
            binder.transact(IInputService.Stub.TRANSACTION_sendKey, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
