/*
 * Result listener that, on a positive answer, saves to currentFile, or saves as new when there is
 * none. It then runs the callback.
 */
package com.elvator.editor;

import com.elvator.support.dialog.ResultListener;

final class ContentDetailEditor$36 implements ResultListener {
	final Runnable val$callback;
	final ContentDetailEditor editor;

	ContentDetailEditor$36(final ContentDetailEditor editor,
			final Runnable val$callback) {
		this.editor = editor;
		this.val$callback = val$callback;
	}

	@Override
	public final void onResult(final boolean b) {
		if (b) {
			if (editor.currentFile != null) {
				ContentDetailEditor.saveToFile(editor, editor.currentFile,
						false, false);
			} else {
				ContentDetailEditor.saveAsNew(editor, null, false);
			}
		}
		// The callback runs whether or not the user chose to save.
		this.val$callback.run();
	}
}
