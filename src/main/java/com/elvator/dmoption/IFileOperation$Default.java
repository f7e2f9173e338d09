package com.elvator.dmoption;

import android.os.IBinder;

/**
 * Fallback implementation. Every call returns 0 and does nothing.
 */
public class IFileOperation$Default implements IFileOperation {
    @Override // com.elvator.dmoption.IFileOperation
    public int openRemoteFile(String path, boolean flag) {
        return 0;
    }

    @Override // com.elvator.dmoption.IFileOperation
    public int writeRemoteFile(int fd, byte[] buffer, int offset, int length) {
        return 0;
    }

    @Override // com.elvator.dmoption.IFileOperation
    public int closeRemoteFile(int fd) {
        return 0;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        // Null, because this object is not backed by any binder.
        return null;
    }
}
