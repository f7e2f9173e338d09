/*
 * Unsaved-changes prompt opened by TextInputDialog's back handling. It only replaces the base
 * ConfirmDialog's positive, done and cancel labels with its own fixed strings.
 */
package com.elvator.support.dialog;

import android.content.Context;

final class SaveConfirmDialog extends ConfirmDialog {
	final TextInputDialog owner;

	SaveConfirmDialog(TextInputDialog textInputDialog, Context context,
			String message) {
		super(context, message);
		this.owner = textInputDialog;
	}

	@Override
	public final String getPositiveText() {
		return "右滑保存修改";
	}

	@Override
	protected final String getDoneText() {
		return "保存修改";
	}

	@Override
	public final String getCancelText() {
		return "左滑放弃返回";
	}

}
