/*
 * Binder that gives whoever binds to it the PhoneCallService it was created with.
 */
package com.elvator.phonepackage;

import android.os.Binder;

public final class CallServiceBinder extends Binder {
	final PhoneCallService service;
	
	public CallServiceBinder(PhoneCallService service) {
		this.service = service;
	}
}
