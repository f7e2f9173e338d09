package com.elvator.phoneapp;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback handed to the service through registerCallback, SpeakNowWithRunnable and
 * SpeakNowToEndWithRunnable.
 */
public interface ISpeakServiceCallback extends IInterface {
	void speakEnded() throws RemoteException;
}
