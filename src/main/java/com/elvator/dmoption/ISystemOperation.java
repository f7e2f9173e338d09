package com.elvator.dmoption;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * System calls. Stub codes: rename 1, chmod 2, copy 3, delete 4, newFolder 5, open 6, write 7,
 * close 8, setUserSelectedOutgoingPhoneAccount 9. These codes are not in declaration order.
 */
public interface ISystemOperation extends IInterface {
    boolean chmod(String path, String mode) throws RemoteException;

    int closeRemoteFile(int fd) throws RemoteException;

    boolean copy(String source, String target) throws RemoteException;

    boolean delete(String path) throws RemoteException;

    boolean newFolder(String path) throws RemoteException;

    int openRemoteFile(String path, boolean flag) throws RemoteException;

    boolean rename(String source, String target) throws RemoteException;

    boolean setUserSelectedOutgoingPhoneAccount(int account) throws RemoteException;

    int writeRemoteFile(int fd, byte[] buffer, int offset, int length) throws RemoteException;
}
