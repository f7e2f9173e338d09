package com.elvator.phoneapp;

import android.os.IBinder;

/**
 * Does nothing; with no binder it cannot be passed to another process.
 */
public class ISpeakServiceCallback$Default implements ISpeakServiceCallback {

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void speakEnded() {
		
	}

}
