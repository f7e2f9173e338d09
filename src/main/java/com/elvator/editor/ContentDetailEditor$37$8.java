/*
 * Single-line input rules bounded by the captured maxCount. validate returns null only for an
 * integer from 1 to maxCount.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.support.dialog.InputRules;

final class ContentDetailEditor$37$8 implements InputRules {
	final int val$maxCount;
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$8(final ContentDetailEditor$37 outer,
			final int val$maxCount) {
		this.outer = outer;
		this.val$maxCount = val$maxCount;
	}

	@Override
	public final String getHint() {
		return "输入范围1到" + this.val$maxCount;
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
			// Text that is not an integer or overflows int throws and gets the invalid-input
			// message. If maxCount is 0, every number is out of range.
			final int intValue = Integer.valueOf(text);
			if (intValue <= 0 || intValue > this.val$maxCount) {
				return "字数超过范围";
			}
			return null;
		} catch (Exception ex) {
			return "输入不合法";
		}
	}
}
