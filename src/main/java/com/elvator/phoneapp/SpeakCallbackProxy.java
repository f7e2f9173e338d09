/*
 * Sends ISpeakCallback.onFinished across Binder by marshalling the interface token, id and status
 * into a pooled Parcel and calling transaction code 1 on the wrapped IBinder, with the stub's
 * default implementation as fallback.
 */
package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SpeakCallbackProxy implements ISpeakCallback {
	public static ISpeakCallback defaultImpl;
	private IBinder remote;

	SpeakCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	public final String getInterfaceDescriptor() {
		return "com.elvator.phoneapp.ISpeakCallback";
	}

	@Override
	public final void onFinished(int id, int status)
			throws RemoteException {
		Parcel parcel = Parcel.obtain();
		// Flag 1 on transact is IBinder.FLAG_ONEWAY, so no reply Parcel is passed and the caller
		// does not wait; the finally block recycles the request on every path.
		try {
			parcel.writeInterfaceToken("com.elvator.phoneapp.ISpeakCallback");
			parcel.writeInt(id);
			parcel.writeInt(status);
			// Fall back to the default implementation when the remote call was not handled
			if (this.remote.transact(1, parcel, null, 1) || ISpeakCallback.Stub.getDefaultImpl() == null) {
				return;
			}
			ISpeakCallback.Stub.getDefaultImpl().onFinished(id, status);
		} finally {
			parcel.recycle();
		}
	}
}
