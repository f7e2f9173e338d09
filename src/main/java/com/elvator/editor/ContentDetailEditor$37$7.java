/*
 * Moves the cursor to the start of the entered line number, then dismisses the dialog and logs
 * success.
 */
package com.elvator.editor;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentDetailEditor$37$7 implements TextResultListener {
	final NavigationDialog val$dlg;
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$7(final ContentDetailEditor$37 outer,
			final NavigationDialog val$dlg) {
		this.outer = outer;
		this.val$dlg = val$dlg;
	}

	@Override
	public final void onTextResult(final String s) {
		final int intValue = Integer.valueOf(s);
		final Matcher matcher = Pattern.compile("\n").matcher(
				this.outer.content);
		int end = 0;
		int n = intValue;
		// Each newline found sets end just past it, until n reaches 1. For input 3 on "a\nb\nc",
		// end becomes 4. A number past the last line stops after the final newline.
		while (n > 1 && matcher.find()) {
			--n;
			end = matcher.end();
		}
		ContentDetailEditor.moveCursorTo(this.outer.editor, end);
		this.val$dlg.dismiss();
		AppConfig.logWarning("跳转成功");
	}
}
