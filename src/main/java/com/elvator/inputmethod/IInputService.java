package com.elvator.inputmethod;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls to this interface cross the binder, so each one can throw RemoteException.
 */
public interface IInputService extends IInterface {
    /**
     * key travels as an int and is narrowed back to char on receipt.
     */
    void sendKey(char key, int flag) throws RemoteException;

}
