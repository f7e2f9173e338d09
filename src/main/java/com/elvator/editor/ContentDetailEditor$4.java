/*
 * Input rules that never report a validation error, allow multiline input, return -1 as the max
 * length and give no hint.
 */
package com.elvator.editor;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$4 implements InputRules {
	ContentDetailEditor$4(ContentDetailEditor editor) {
		this.editor = editor;
	}

	final ContentDetailEditor editor;

	@Override
	public final String validate(String value) {
		return null;
	}

	@Override
	public final boolean isMultiline() {
		return true;
	}

	@Override
	public final int getMaxLength() {
		return -1;
	}

	@Override
	public final String getHint() {
		return null;
	}
}
