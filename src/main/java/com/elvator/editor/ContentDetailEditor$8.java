/*
 * Receives the find text. With replace set it opens a second input for the replacement, checked by
 * $8$1 and applied by $8$2, which reads this object's editor and dialog. Otherwise it calls
 * replaceText without a replacement.
 */
package com.elvator.editor;

import android.text.InputType;

import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

final class ContentDetailEditor$8 implements TextResultListener {
	ContentDetailEditor$8(ContentDetailEditor editor, boolean replace,
			NavigationDialog dialog) {
		this.editor = editor;
		this.replace = replace;
		this.dialog = dialog;
	}

	final ContentDetailEditor editor;
	final boolean replace;
	final NavigationDialog dialog;

	@Override
	public final void onTextResult(String value) {
		if (replace) {
			TextInputDialog.show(editor, "请输入替换的内容", null, InputType.TYPE_CLASS_TEXT,
					new ContentDetailEditor$8$1(this, value), new ContentDetailEditor$8$2(this, value));
		} else {
			ContentDetailEditor.replaceText(editor, dialog, false, value, null);
		}
	}
}
