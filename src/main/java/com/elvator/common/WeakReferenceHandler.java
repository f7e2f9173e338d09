/*
 * A Handler base that holds its owner only weakly, so queued messages do not keep the owner alive;
 * once the owner is collected, handleMessage drops messages without calling onWeakMessage.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> ref;

	public WeakReferenceHandler(T owner) {
		this.ref = new WeakReference<T>(owner);
	}

	public WeakReferenceHandler(T owner, Looper looper) {
		super(looper);
		this.ref = new WeakReference<T>(owner);
	}

	protected abstract void onWeakMessage(Message message, T owner);

	@Override
	public final void handleMessage(Message message) {
		T owner = this.ref.get();

		if (owner != null)
			onWeakMessage(message, owner);
	}
}
