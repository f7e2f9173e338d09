/*
 * Applies an edited value in place of one piece of text: the span of character's length at
 * startPos is replaced in the visible text and, in chunk mode, at chunkStart plus startPos in
 * fullText. The new value is then selected from startPos and the view refreshed.
 */
package com.elvator.editor;

import android.text.Editable;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextResultListener;

final class ContentDetailEditor$5 implements TextResultListener {
	ContentDetailEditor$5(ContentDetailEditor editor, int startPos,
			String character) {
		this.editor = editor;
		this.startPos = startPos;
		this.character = character;
	}

	final ContentDetailEditor editor;
	final int startPos;
	final String character;

	@Override
	public final void onTextResult(String value) {
		Editable text = editor.editText.getText();
		text.replace(startPos, startPos + character.length(), value);
		if (editor.chunkMode)
			editor.fullText.replace(editor.chunkStart + startPos, editor.chunkStart + startPos + character.length(), value);
		if (editor.chunkMode)
			editor.chunkEnd = editor.chunkEnd - character.length() + value.length();
		editor.editText.setSelection(startPos, startPos + 1);
		ContentDetailEditor.refreshView(editor);
		AppConfig.logWarning("编辑完成");
	}
}
