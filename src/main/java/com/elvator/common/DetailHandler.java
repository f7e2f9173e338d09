/*
 * Handles two message kinds for a ContentDetailView: 1 speaks the remaining text and checks the
 * character at its cursor, 2 starts a gesture mark only once.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class DetailHandler extends Handler {
	final ContentDetailView view;

	DetailHandler(ContentDetailView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 1) {
			this.view.speakRest();
			// charAt needs cursor to be a valid index into content when the message arrives.
			this.view.isPunctuation(this.view.content
					.charAt(this.view.cursor));
		} else if (message.what == 2) {
			if (!this.view.gestureActive) {
				this.view.gestureActive = true;
				this.view.markStart();
			}
		}
	}
}
