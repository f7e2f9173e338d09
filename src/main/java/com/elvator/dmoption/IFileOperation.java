package com.elvator.dmoption;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote file calls. Transaction codes in the stub: open 1, write 2, close 3.
 */
public interface IFileOperation extends IInterface {
    int closeRemoteFile(int fd) throws RemoteException;

    int openRemoteFile(String path, boolean flag) throws RemoteException;

    int writeRemoteFile(int fd, byte[] buffer, int offset, int length) throws RemoteException;
}
