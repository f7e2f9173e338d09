/*
 * Client side of the IFileOperation Binder interface. Each call writes the interface token and its
 * arguments into a pooled Parcel, sends it with transaction code 1, 2 or 3, then rethrows any
 * exception carried in the reply and returns the int that follows it. When the remote side does
 * not handle the code and a default implementation is registered, the call goes to that
 * implementation instead. Both Parcels are recycled in a finally block, so they are released even
 * when the call throws.
 */
package com.elvator.dmoption;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class FileOperationProxy implements IFileOperation {
    /**
     * Set only through IFileOperation.Stub.setDefaultImpl. It is used when the remote side does
     * not handle a code.
     */
    public static IFileOperation defaultImpl;
    private IBinder remote;

    FileOperationProxy(IBinder remote) {
        this.remote = remote;
    }

    public final String getInterfaceDescriptor() {
        return "com.elvator.dmoption.IFileOperation";
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // com.elvator.dmoption.IFileOperation
    public final int openRemoteFile(String path, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            data.writeString(path);
            // The boolean travels as an int, 1 or 0, which the Stub turns back into a boolean with
            // a non-zero test.
            data.writeInt(flag ? 1 : 0);
            // transact returns false for a code the remote side does not handle; without a default
            // implementation the reply is read anyway.
            if (this.remote.transact(1, data, reply, 0) || IFileOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return IFileOperation.Stub.getDefaultImpl().openRemoteFile(path, flag);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.IFileOperation
    public final int writeRemoteFile(int fd, byte[] buffer, int offset, int length) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            data.writeInt(fd);
            // The whole array is written; offset and length follow as separate ints, in the order
            // the Stub reads them.
            data.writeByteArray(buffer);
            data.writeInt(offset);
            data.writeInt(length);
            if (this.remote.transact(2, data, reply, 0) || IFileOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return IFileOperation.Stub.getDefaultImpl().writeRemoteFile(fd, buffer, offset, length);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.elvator.dmoption.IFileOperation
    public final int closeRemoteFile(int fd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            data.writeInt(fd);
            if (this.remote.transact(3, data, reply, 0) || IFileOperation.Stub.getDefaultImpl() == null) {
                reply.readException();
                return reply.readInt();
            }
            return IFileOperation.Stub.getDefaultImpl().closeRemoteFile(fd);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
