/*
 * Index listener that refreshes the view and then announces the status, only for changes tagged
 * with the editor's lastSpeakId.
 */
package com.elvator.editor;

import com.elvator.common.IndexChangeListener;

final class ContentDetailEditor$33 implements IndexChangeListener {
	final ContentDetailEditor editor;

	ContentDetailEditor$33(final ContentDetailEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onSelectionChanged(int speakId, int lineIndex) {
		if (speakId == editor.lastSpeakId) {
			ContentDetailEditor.refreshView(editor);
			ContentDetailEditor.announceStatus(editor);
		}
	}
}
