/*
 * Applies the entered replacement: null becomes an empty string, then replaceText runs with the
 * replace flag true, the captured find text, and the outer listener's editor and dialog.
 */
package com.elvator.editor;

import com.elvator.support.dialog.TextResultListener;

final class ContentDetailEditor$8$2 implements TextResultListener {
	ContentDetailEditor$8$2(ContentDetailEditor$8 outer, String value) {
		this.outer = outer;
		this.value = value;
	}

	final ContentDetailEditor$8 outer;
	final String value;

	@Override
	public final void onTextResult(String replacement) {
		if (replacement == null) {
			replacement = "";
		}
		ContentDetailEditor.replaceText(outer.editor, outer.dialog, true, value, replacement);
	}
}
