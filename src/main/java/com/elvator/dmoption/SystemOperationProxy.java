package com.elvator.dmoption;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISystemOperation. Codes 1 to 9 and the argument order are those
 * ISystemOperation.Stub reads; they differ from IFileOperation's codes.
 */
final class SystemOperationProxy implements ISystemOperation {
    /**
     * Set only through ISystemOperation.Stub.setDefaultImpl. It is used when the remote side does
     * not handle a code.
     */
    public static ISystemOperation sDefaultImpl;
    private IBinder remote;

    SystemOperationProxy(IBinder remote) {
        this.remote = remote;
    }

    public final String getInterfaceDescriptor() {
        return "com.elvator.dmoption.ISystemOperation";
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean rename(String source, String target) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(source);
            data.writeString(target);
            // If transact returns false and a default impl exists, the call goes to that impl.
            // Otherwise the exception header and then the result are read.
            if (this.remote.transact(1, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().rename(source, target);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean chmod(String path, String mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(path);
            data.writeString(mode);
            if (this.remote.transact(2, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().chmod(path, mode);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean copy(String source, String target) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(source);
            data.writeString(target);
            if (this.remote.transact(3, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().copy(source, target);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean delete(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(path);
            if (this.remote.transact(4, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().delete(path);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean newFolder(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(path);
            if (this.remote.transact(5, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().newFolder(path);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final int openRemoteFile(String path, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeString(path);
            data.writeInt(flag ? 1 : 0);
            if (this.remote.transact(6, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return ISystemOperation.Stub.getDefaultImpl().openRemoteFile(path, flag);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final int writeRemoteFile(int fd, byte[] buffer, int offset, int length) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeInt(fd);
            data.writeByteArray(buffer);
            data.writeInt(offset);
            data.writeInt(length);
            if (this.remote.transact(7, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return ISystemOperation.Stub.getDefaultImpl().writeRemoteFile(fd, buffer, offset, length);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final int closeRemoteFile(int fd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeInt(fd);
            if (this.remote.transact(8, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return ISystemOperation.Stub.getDefaultImpl().closeRemoteFile(fd);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.ISystemOperation
    public final boolean setUserSelectedOutgoingPhoneAccount(int account) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
            data.writeInt(account);
            if (this.remote.transact(9, data, reply, 0) || ISystemOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return ISystemOperation.Stub.getDefaultImpl().setUserSelectedOutgoingPhoneAccount(account);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
