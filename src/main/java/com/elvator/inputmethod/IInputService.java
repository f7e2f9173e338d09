/*
 * Defines a one-method binder interface that delivers a key character and an int flag, either to
 * another process or to a local object. Stub is the receiving side: a subclass implements sendKey,
 * and onTransact unpacks each sendKey transaction and calls it. asInterface returns the
 * same-process object when one exists, otherwise it wraps the binder in InputServiceProxy.
 */
package com.elvator.inputmethod;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInputService extends IInterface {
    void sendKey(char key, int flag) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IInputService {
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface can find it within the same process.
            this.attachInterface(this, "com.elvator.inputmethod.IInputService");
        }

        public static IInputService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            String clsName = "com.elvator.inputmethod.IInputService";
            IInterface localObj = obj.queryLocalInterface(clsName);
            if (localObj == null || !(localObj instanceof IInputService))
                return new InputServiceProxy(obj);

            return (IInputService) localObj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.inputmethod.IInputService");
                    return true;
                }
                case TRANSACTION_sendKey: {
                    data.enforceInterface("com.elvator.inputmethod.IInputService");
                    // The proxy sends the char widened to an int, and the cast turns it back into
                    // the char; 'A' travels as 65.
                    char key = (char) data.readInt();
                    int flag = data.readInt();
                    sendKey(key, flag);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy sends this same constant, so both sides agree on the code.
         */
        static final int TRANSACTION_sendKey = (FIRST_CALL_TRANSACTION + 0);

    }
}
