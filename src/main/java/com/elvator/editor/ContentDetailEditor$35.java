/*
 * Confirmation dialog with relabelled buttons. The positive button reads as a right swipe to save
 * and the cancel button as a left swipe to discard.
 */
package com.elvator.editor;

import android.content.Context;

import com.elvator.support.dialog.ConfirmDialog;

final class ContentDetailEditor$35 extends ConfirmDialog {
	final ContentDetailEditor editor;

	ContentDetailEditor$35(final ContentDetailEditor editor,
			final Context context, final String s) {
		super(context, s);
		this.editor = editor;
	}

	@Override
	public final String getPositiveText() {
		return "右划保存";
	}

	@Override
	public final String getCancelText() {
		return "左划放弃";
	}
}
