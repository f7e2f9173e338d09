package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller-side proxy that sends onFinished to a remote IActionFinishedCallback.
 */
final class ActionFinishedCallbackProxy implements IActionFinishedCallback {
	private static final String DESCRIPTOR = "com.elvator.phoneapp.IActionFinishedCallback";

	private IBinder remote;

	ActionFinishedCallbackProxy(IBinder iBinder) {
		remote = iBinder;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	public final String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public final void onFinished(int status) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			// The token must come first, because the receiving stub checks it before reading
			// status.
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(status);
			// Fall back to the default implementation when the remote call could not be made
			if (!remote.transact(TRANSACTION_onFinished, data, null, IBinder.FLAG_ONEWAY)
					&& IActionFinishedCallback.Stub.getDefaultImpl() != null) {
				IActionFinishedCallback.Stub.getDefaultImpl().onFinished(status);
			}
		} finally {
			// Returns the Parcel to the pool even when transact throws.
			data.recycle();
		}
	}
	
	/**
	 * Static, so it is shared by every proxy in the process. It is read back through
	 * IActionFinishedCallback.Stub.getDefaultImpl.
	 */
	public static IActionFinishedCallback defaultImpl;
	static final int TRANSACTION_onFinished = 1;
}
