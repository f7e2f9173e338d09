package com.elvator.editor;

import android.os.Message;

import com.elvator.common.WeakReferenceHandler;

/**
 * Keeps the activity weakly. Every message advances playback through playCurrent(false).
 */
final class TeleprompterHandler extends WeakReferenceHandler {

	public TeleprompterHandler(TeleprompterActivity ref) {
		super(ref);
	}

	@Override
	protected final void onWeakMessage(Message msg, Object ref) {
		((TeleprompterActivity) ref).playCurrent(false);
	}
}
