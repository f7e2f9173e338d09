package com.elvator.settings.appsmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the worker thread: message 1 reloads the app lists, and any other code is ignored.
 */
final class AppListManager$1 extends Handler {
	AppListManager$1(AppListManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			manager.loadApps();
			return;
		default:
			break;
		}
	}
	
	final AppListManager manager;
}
