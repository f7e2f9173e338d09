/*
 * Binder interface for file operations by path, file writing through an int descriptor, and one
 * phone account setting, all carried out by another process. Stub receives the calls and maps
 * transaction codes 1 to 9 onto the methods, writing a no-exception marker and one int per reply.
 * asInterface gives callers either a local Stub or a SystemOperationProxy around a remote binder.
 */
package com.elvator.dmoption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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

    /**
     * Returns false from every boolean operation and 0 from every int one, and has no binder.
     */
    public static class Default implements ISystemOperation {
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
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISystemOperation {
        public Stub() {
            // Registers under the ISystemOperation descriptor so same-process callers of
            // asInterface get this object without parceling.
            attachInterface(this, "com.elvator.dmoption.ISystemOperation");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static ISystemOperation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.elvator.dmoption.ISystemOperation");
            // A local object that is not an ISystemOperation is also wrapped in a proxy rather
            // than cast.
            return (localInterface == null || !(localInterface instanceof ISystemOperation)) ? new SystemOperationProxy(binder) : (ISystemOperation) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 9 map to rename, chmod, copy, delete, newFolder, openRemoteFile,
            // writeRemoteFile, closeRemoteFile and setUserSelectedOutgoingPhoneAccount; the sender
            // must use the same numbering.
            if (code == 1) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                // Both strings are read in sending order, source then target; a sender that swaps
                // them swaps the paths.
                boolean rename = rename(data.readString(), data.readString());
                reply.writeNoException();
                // Boolean results go back as 1 or 0 ints.
                reply.writeInt(rename ? 1 : 0);
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                // The path comes first, then the mode string, which is passed on without any check
                // of its format.
                boolean chmod = chmod(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(chmod ? 1 : 0);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                boolean copy = copy(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(copy ? 1 : 0);
                return true;
            } else if (code == 4) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                boolean delete = delete(data.readString());
                reply.writeNoException();
                reply.writeInt(delete ? 1 : 0);
                return true;
            } else if (code == 5) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                boolean newFolder = newFolder(data.readString());
                reply.writeNoException();
                reply.writeInt(newFolder ? 1 : 0);
                return true;
            } else if (code == 6) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                // The flag is true for any non-zero int, so a sender writing 1 or 0 round-trips
                // exactly.
                int openRemoteFile = openRemoteFile(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(openRemoteFile);
                return true;
            } else if (code == 7) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                // The byte array is read whole, then offset and length, so the implementation gets
                // the full buffer plus the range to use.
                int writeRemoteFile = writeRemoteFile(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(writeRemoteFile);
                return true;
            } else if (code == 8) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                int closeRemoteFile = closeRemoteFile(data.readInt());
                reply.writeNoException();
                reply.writeInt(closeRemoteFile);
                return true;
            } else if (code == 9) {
                data.enforceInterface("com.elvator.dmoption.ISystemOperation");
                // The account arrives as a plain int and is passed on unchanged.
                boolean userSelectedOutgoingPhoneAccount = setUserSelectedOutgoingPhoneAccount(data.readInt());
                reply.writeNoException();
                reply.writeInt(userSelectedOutgoingPhoneAccount ? 1 : 0);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Answers the descriptor query with the interface name string.
                reply.writeString("com.elvator.dmoption.ISystemOperation");
                return true;
            }
        }

        public static boolean setDefaultImpl(ISystemOperation impl) {
            // Stored on SystemOperationProxy; only the first non-null implementation is kept, and
            // later or null calls return false.
            if (SystemOperationProxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            SystemOperationProxy.sDefaultImpl = impl;
            return true;
        }

        public static ISystemOperation getDefaultImpl() {
            return SystemOperationProxy.sDefaultImpl;
        }
    }
}
