/*
 * Parses the entered 1-based number, moves the cursor to the matching 0-based offset, then
 * dismisses the dialog and logs success. For example, input 1 puts the cursor at offset 0.
 */
package com.elvator.editor;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextResultListener;

final class ContentDetailEditor$37$9 implements TextResultListener {
	final NavigationDialog val$dlg;
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$9(final ContentDetailEditor$37 outer,
			final NavigationDialog val$dlg) {
		this.outer = outer;
		this.val$dlg = val$dlg;
	}

	@Override
	public final void onTextResult(final String s) {
		ContentDetailEditor.moveCursorTo(this.outer.editor,
				Integer.valueOf(s) - 1);
		this.val$dlg.dismiss();
		AppConfig.logWarning("跳转成功");
	}
}
