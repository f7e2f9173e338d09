/*
 * Forwards ISpeakItemDataCallback calls over Binder: audioAvailable sends an audio chunk as
 * transaction 1 and done signals the end as transaction 2. Each call is written as a one-way call
 * with the interface token first, and each falls back to the stub's default implementation when
 * transact returns false.
 */
package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SpeakItemDataCallbackProxy implements ISpeakItemDataCallback {
	public static ISpeakItemDataCallback defaultImpl;
	private IBinder remote;

	SpeakItemDataCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void audioAvailable(byte[] buffer, int offset,
			int length) throws RemoteException {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeInterfaceToken("com.elvator.phoneapp.ISpeakItemDataCallback");
			// writeByteArray writes the whole buffer, so offset and length travel as separate ints
			// for the receiver to select the slice.
			parcel.writeByteArray(buffer);
			parcel.writeInt(offset);
			parcel.writeInt(length);
			// Fall back to the default implementation when the remote call was not handled
			if (this.remote.transact(1, parcel, null, 1) || ISpeakItemDataCallback.Stub.getDefaultImpl() == null) {
				return;
			}
			ISpeakItemDataCallback.Stub.getDefaultImpl().audioAvailable(buffer, offset, length);
		} finally {
			parcel.recycle();
		}
	}

	@Override
	public final void done() throws RemoteException {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeInterfaceToken("com.elvator.phoneapp.ISpeakItemDataCallback");
			// Only the token is written; transaction code 2 alone identifies the call, and no
			// payload follows.
			if (this.remote.transact(2, parcel, null, 1) || ISpeakItemDataCallback.Stub.getDefaultImpl() == null) {
				return;
			}
			ISpeakItemDataCallback.Stub.getDefaultImpl().done();
		} finally {
			parcel.recycle();
		}
	}

	public final String getInterfaceDescriptor() {
		return "com.elvator.phoneapp.ISpeakItemDataCallback";
	}
}
