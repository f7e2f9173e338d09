/*
 * Rules for the replacement input: the parameter shadows the field, and the entry is rejected when
 * it equals the captured find text, which TextUtils.equals also treats as equal when both are
 * null.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$8$1 implements InputRules {
	ContentDetailEditor$8$1(ContentDetailEditor$8 outer, String value) {
		this.outer = outer;
		this.value = value;
	}

	final ContentDetailEditor$8 outer;
	final String value;
	@Override
	public final String validate(String value) {
		if (TextUtils.equals(value, this.value)) {
			return "查找内容不能和替换内容一样";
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
