/*
 * Binder interface for opening, writing and closing files through an int descriptor handled in
 * another process. Default returns 0 from every call. Stub is the receiving side: its onTransact
 * unpacks each code into the matching method and writes a no-exception marker plus the int result.
 * asInterface hands callers either the local Stub or a FileOperationProxy around a remote binder,
 * so the argument order in onTransact must match what FileOperationProxy writes.
 */
package com.elvator.dmoption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFileOperation extends IInterface {
    int closeRemoteFile(int fd) throws RemoteException;

    int openRemoteFile(String path, boolean flag) throws RemoteException;

    int writeRemoteFile(int fd, byte[] buffer, int offset, int length) throws RemoteException;

    public static class Default implements IFileOperation {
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
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IFileOperation {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "com.elvator.dmoption.IFileOperation");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static IFileOperation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.elvator.dmoption.IFileOperation");
            // A binder from the same process yields the object itself and calls skip parceling;
            // any other binder is wrapped in a proxy.
            return (localInterface == null || !(localInterface instanceof IFileOperation)) ? new FileOperationProxy(binder) : (IFileOperation) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.elvator.dmoption.IFileOperation");
                // Arguments are read in the order the proxy writes them: the path, then the flag
                // as a non-zero int.
                int openRemoteFile = openRemoteFile(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(openRemoteFile);
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.elvator.dmoption.IFileOperation");
                int writeRemoteFile = writeRemoteFile(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(writeRemoteFile);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.elvator.dmoption.IFileOperation");
                int closeRemoteFile = closeRemoteFile(data.readInt());
                reply.writeNoException();
                reply.writeInt(closeRemoteFile);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.elvator.dmoption.IFileOperation");
                return true;
            }
        }

        public static boolean setDefaultImpl(IFileOperation impl) {
            // The default can be set only once: a second call or a null argument returns false and
            // changes nothing.
            if (FileOperationProxy.defaultImpl != null || impl == null) {
                return false;
            }
            FileOperationProxy.defaultImpl = impl;
            return true;
        }

        public static IFileOperation getDefaultImpl() {
            return FileOperationProxy.defaultImpl;
        }
    }
}
