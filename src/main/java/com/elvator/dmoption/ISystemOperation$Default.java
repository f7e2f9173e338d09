package com.elvator.dmoption;

import android.os.IBinder;

/**
 * Fallback implementation. Boolean calls return false and int calls return 0. Nothing is done.
 */
public class ISystemOperation$Default implements ISystemOperation {
    @Override // com.elvator.dmoption.ISystemOperation
    public boolean rename(String source, String target) {
        return false;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public boolean chmod(String path, String mode) {
        return false;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public boolean copy(String source, String target) {
        return false;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public boolean delete(String path) {
        return false;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public boolean newFolder(String path) {
        return false;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public int openRemoteFile(String path, boolean flag) {
        return 0;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public int writeRemoteFile(int fd, byte[] buffer, int offset, int length) {
        return 0;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public int closeRemoteFile(int fd) {
        return 0;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public boolean setUserSelectedOutgoingPhoneAccount(int account) {
        return false;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        // Null, because this object is not backed by any binder.
        return null;
    }
}
