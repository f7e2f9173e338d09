/*
 * Proxies ISpeakServiceCallback over Binder: speakEnded writes only the interface token and sends
 * it as one-way transaction 1 (flag 1 is IBinder.FLAG_ONEWAY), so the caller neither waits nor
 * reads a reply. If the transaction is not handled, the stub's default implementation gets the
 * call, and the Parcel is recycled in every case.
 */
package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SpeakServiceCallbackProxy implements ISpeakServiceCallback {
	public static ISpeakServiceCallback defaultImpl;
	private IBinder remote;

	SpeakServiceCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	public final String getInterfaceDescriptor() {
		return "com.elvator.phoneapp.ISpeakServiceCallback";
	}

	@Override
	public final void speakEnded() throws RemoteException {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeInterfaceToken("com.elvator.phoneapp.ISpeakServiceCallback");
			// Fall back to the default implementation when the remote call was not handled
			if (remote.transact(1, parcel, null, 1) || ISpeakServiceCallback.Stub.getDefaultImpl() == null) {
				return;
			}
			ISpeakServiceCallback.Stub.getDefaultImpl().speakEnded();
		} finally {
			parcel.recycle();
		}
	}
}
