/*
 * Opens the file explorer for a result, with request code 2 and InvokeType 2.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.FileExplorer;
import com.elvator.common.SpeakManager;

final class ContentDetailEditor$37$3 implements Runnable {
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$3(final ContentDetailEditor$37 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent(outer.editor.getApplication(),
				FileExplorer.class);
		final String string = SpeakManager.getInstance().getString(
				"super_editor_last_folder", (String) null);
		// TargetPath is passed only when a last folder was saved under super_editor_last_folder.
		// Otherwise the explorer picks its own starting folder.
		if (string != null) {
			intent.putExtra("TargetPath", string);
		}
		intent.putExtra("InvokeType", 2);
		this.outer.editor.startActivityForResult(intent, 2);
	}
}
