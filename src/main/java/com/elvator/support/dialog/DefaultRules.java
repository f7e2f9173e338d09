/*
 * Fallback rules: single line, no length limit (-1), and empty input rejected with the same
 * message that is shown as the hint.
 */
package com.elvator.support.dialog;

import com.elvator.support.AppConfig;

final class DefaultRules implements InputRules {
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
		return "输入内容不能为空";
	}

	@Override
	public final String validate(String s) {
		return AppConfig.isEmpty(s) ? "输入内容不能为空" : null;
	}
}
