package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISpeakService. Every call is two-way: the interface token goes first, then the
 * arguments in the order ISpeakService.Stub reads them, and the reply holds the exception header
 * followed by the result, if any.
 */
final class SpeakServiceProxy implements ISpeakService {
	private static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

	/**
	 * Static, so it is shared by every proxy in the process. Set and read only through
	 * ISpeakService.Stub.setDefaultImpl and getDefaultImpl.
	 */
	public static ISpeakService defaultImpl;
	private IBinder remote;

	SpeakServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	public final String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public final void SpeakNow(String arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			// Fall back to the default implementation when the remote call was not handled
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakNow, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakNow(arg0);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakNowToEnd(String arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakNowToEnd, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakNowToEnd(arg0);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakNowToEndWithRunnable(String arg0, ISpeakServiceCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakNowToEndWithRunnable, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakNowToEndWithRunnable(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void clearRemainSpeakItems() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_clearRemainSpeakItems, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().clearRemainSpeakItems();
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getRemainSpeakItemCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getRemainSpeakItemCount, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().getRemainSpeakItemCount();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int setSpeakMode(boolean arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0 ? 1 : 0);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_setSpeakMode, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().setSpeakMode(arg0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getTipString() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getTipString, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().getTipString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getTipStringV1() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getTipStringV1, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().getTipStringV1();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean IsEvalVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_IsEvalVersion, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt() != 0;
			}
			return ISpeakService.Stub.getDefaultImpl().IsEvalVersion();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getBasePackageVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getBasePackageVersion, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().getBasePackageVersion();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int GInt(String arg0, int arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GInt, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().GInt(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean GBool(String arg0, boolean arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1 ? 1 : 0);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GBool, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt() != 0;
			}
			return ISpeakService.Stub.getDefaultImpl().GBool(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String GString(String arg0, String arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeString(arg1);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GString, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().GString(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PInt(String arg0, int arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PInt, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PInt(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PBool(String arg0, boolean arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1 ? 1 : 0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PBool, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PBool(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PString(String arg0, String arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeString(arg1);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PString, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PString(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void saveToFile() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_saveToFile, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().saveToFile();
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void registerCallback(ISpeakServiceCallback arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStrongBinder(arg0 != null ? arg0.asBinder() : null);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_registerCallback, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().registerCallback(arg0);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int GMemInt(String arg0, int arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GMemInt, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().GMemInt(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean GMemBool(String arg0, boolean arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1 ? 1 : 0);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GMemBool, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt() != 0;
			}
			return ISpeakService.Stub.getDefaultImpl().GMemBool(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String GMemString(String arg0, String arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeString(arg1);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_GMemString, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().GMemString(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PMemInt(String arg0, int arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PMemInt, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PMemInt(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PMemBool(String arg0, boolean arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1 ? 1 : 0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PMemBool, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PMemBool(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void PMemString(String arg0, String arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeString(arg1);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_PMemString, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().PMemString(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int setKey(int arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_setKey, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().setKey(arg0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int initExt() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_initExt, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().initExt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void notifyAccessibilityDataUpdated() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_notifyAccessibilityDataUpdated, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().notifyAccessibilityDataUpdated();
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakNowWithCallback(String arg0, ISpeakItemDataCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakNowWithCallback, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakNowWithCallback(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakNowWithRunnable(String arg0, ISpeakServiceCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakNowWithRunnable, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakNowWithRunnable(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakEffect(int arg0, boolean arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0);
			data.writeInt(arg1 ? 1 : 0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakEffect, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakEffect(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakEffectByIndex(String arg0, int arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeInt(arg1);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakEffectByIndex, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakEffectByIndex(arg0, arg1);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void SpeakEffectWithMoreParameters(int arg0, float arg1, float arg2, boolean arg3) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0);
			data.writeFloat(arg1);
			data.writeFloat(arg2);
			data.writeInt(arg3 ? 1 : 0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_SpeakEffectWithMoreParameters, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().SpeakEffectWithMoreParameters(arg0, arg1, arg2, arg3);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void speakNowNoInterruptCurrent(String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(text);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_speakNowNoInterruptCurrent, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().speakNowNoInterruptCurrent(text);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getRootNode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getRootNode, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().getRootNode();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void speakSample(int pos, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(pos);
			data.writeString(text);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_speakSample, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().speakSample(pos, text);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getBasePackageVersionCode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getBasePackageVersionCode, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().getBasePackageVersionCode();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stopCurrentReading() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_stopCurrentReading, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().stopCurrentReading();
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onCommandBySettings(int arg0) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_onCommandBySettings, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().onCommandBySettings(arg0);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int speak(int listenerId, String text, int queueMode, ISpeakCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(listenerId);
			data.writeString(text);
			data.writeInt(queueMode);
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_speak, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().speak(listenerId, text, queueMode, callback);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stopIndependent(int type, int dataArg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(type);
			data.writeInt(dataArg);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_stopIndependent, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().stopIndependent(type, dataArg);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int requestAction(int arg0, IActionFinishedCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_requestAction, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().requestAction(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean findNodeAndPerformAction(String imgName, String text, String indexStr, String cmdFilter, int afterCmdId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(imgName);
			data.writeString(text);
			data.writeString(indexStr);
			data.writeString(cmdFilter);
			data.writeInt(afterCmdId);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_findNodeAndPerformAction, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt() != 0;
			}
			return ISpeakService.Stub.getDefaultImpl().findNodeAndPerformAction(imgName, text, indexStr, cmdFilter, afterCmdId);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean findNodeByParentAndPerformAction(String afterCmd, int cmdCount, String parentFilter, int after_ms, String indexStr, String lastExpect, int searchMethod, int maxTryCount) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(afterCmd);
			data.writeInt(cmdCount);
			data.writeString(parentFilter);
			data.writeInt(after_ms);
			data.writeString(indexStr);
			data.writeString(lastExpect);
			data.writeInt(searchMethod);
			data.writeInt(maxTryCount);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_findNodeByParentAndPerformAction, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt() != 0;
			}
			return ISpeakService.Stub.getDefaultImpl().findNodeByParentAndPerformAction(afterCmd, cmdCount, parentFilter, after_ms, indexStr, lastExpect, searchMethod, maxTryCount);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int requestJsonAction(String arg0, IActionFinishedCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_requestJsonAction, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().requestJsonAction(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getDeviceInfo(int infoType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(infoType);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_getDeviceInfo, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().getDeviceInfo(infoType);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String requestJsonQuery(String arg0, IActionFinishedCallback arg1) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeStrongBinder(arg1 != null ? arg1.asBinder() : null);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_requestJsonQuery, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readString();
			}
			return ISpeakService.Stub.getDefaultImpl().requestJsonQuery(arg0, arg1);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int handleSTFuntion(String arg0, String arg1, IActionFinishedCallback arg2) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg0);
			data.writeString(arg1);
			data.writeStrongBinder(arg2 != null ? arg2.asBinder() : null);
			if (this.remote.transact(ISpeakService.Stub.TRANSACTION_handleSTFuntion, data, reply, 0) || ISpeakService.Stub.getDefaultImpl() == null) {
				reply.readException();
				return reply.readInt();
			}
			return ISpeakService.Stub.getDefaultImpl().handleSTFuntion(arg0, arg1, arg2);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void playDtmfEffect(char c) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The stub narrows this int back to a char.
			data.writeInt(c);
			if (!this.remote.transact(ISpeakService.Stub.TRANSACTION_playDtmfEffect, data, reply, 0) && ISpeakService.Stub.getDefaultImpl() != null) {
				ISpeakService.Stub.getDefaultImpl().playDtmfEffect(c);
				return;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
