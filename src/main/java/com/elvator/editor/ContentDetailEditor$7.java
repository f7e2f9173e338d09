/*
 * Single-line input rules that reject input AppConfig.isEmpty reports as empty with a message,
 * return -1 as the max length and use an empty hint.
 */
package com.elvator.editor;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$7 implements InputRules {
	ContentDetailEditor$7(ContentDetailEditor editor) {
		this.editor = editor;
	}

	final ContentDetailEditor editor;

	@Override
	public final String validate(String value) {
		if (AppConfig.isEmpty(value)) {
			return "输入内容不能为空";
		}
		return null;
	}

	@Override
	public final boolean isMultiline() {
		return false;
	}

	@Override
	public final int getMaxLength() {
		return -1;
	}

	@Override
	public final String getHint() {
		return "";
	}
}
