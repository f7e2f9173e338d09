/*
 * Defines a binder contract with one call, speakEnded, which the speech service uses to notify its
 * client. Stub.asInterface returns the local object when queryLocalInterface finds one and
 * otherwise wraps the binder in a SpeakServiceCallbackProxy. Default does nothing and has no
 * binder.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakServiceCallback extends IInterface {
	void speakEnded() throws RemoteException;

	public static class Default implements ISpeakServiceCallback {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void speakEnded() {

		}

	}

	public static abstract class Stub extends Binder implements ISpeakServiceCallback {

		private static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISpeakServiceCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			} else {
				IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
				// A same-process implementation is returned as is; any other binder is wrapped.
				return (iInterface == null || !(iInterface instanceof ISpeakServiceCallback))
						? new SpeakServiceCallbackProxy(iBinder)
						: (ISpeakServiceCallback) iInterface;
			}
		}

		public static ISpeakServiceCallback getDefaultImpl() {
			return SpeakServiceCallbackProxy.defaultImpl;
		}

		/**
		 * Only the first non-null implementation is stored; later calls return false.
		 */
		public static boolean setDefaultImpl(final ISpeakServiceCallback impl) {
			if (SpeakServiceCallbackProxy.defaultImpl == null && impl != null) {
				SpeakServiceCallbackProxy.defaultImpl = impl;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			} else if (code == TRANSACTION_speakEnded) {
				// The token is checked before speakEnded runs; a mismatch throws instead.
				data.enforceInterface(DESCRIPTOR);
				speakEnded();
				return true;
			} else {
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * FIRST_CALL_TRANSACTION is the lowest code for user calls, so this is the interface's
		 * only call code.
		 */
		static final int TRANSACTION_speakEnded = FIRST_CALL_TRANSACTION;
	}
}
