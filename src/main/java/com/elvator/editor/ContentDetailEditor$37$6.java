/*
 * Single-line input rules for a line-number prompt. validate returns null only for an integer from
 * 1 to the outer lineCount, and an error message otherwise.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$37$6 implements InputRules {
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$6(final ContentDetailEditor$37 outer) {
		this.outer = outer;
	}

	@Override
	public final String getHint() {
		return "输入范围1到" + this.outer.lineCount;
	}

	@Override
	public final int getMaxLength() {
		return 0;
	}

	@Override
	public final boolean isMultiline() {
		return false;
	}

	@Override
	public final String validate(final String text) {
		if (TextUtils.isEmpty((CharSequence) text)) {
			return "内容不能为空";
		}
		try {
			// Non-numeric or overflowing text throws and is reported as invalid. With lineCount
			// 10, "0" and "11" fail the range check.
			final int intValue = Integer.valueOf(text);
			if (intValue <= 0 || intValue > this.outer.lineCount) {
				return "航数超过范围";
			}
			return null;
		} catch (Exception ex) {
			return "输入不合法";
		}
	}
}
