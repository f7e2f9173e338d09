/*
 * Listens for index changes and hands control to the search-line handler only when the change
 * carries the editor's searchSpeakId and position is 0.
 */
package com.elvator.editor;

import com.elvator.common.IndexChangeListener;

final class ContentDetailEditor$3 implements IndexChangeListener {
	final ContentDetailEditor editor;

	ContentDetailEditor$3(final ContentDetailEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onSelectionChanged(int speakId, int position) {
		if (this.editor.searchSpeakId == speakId 
				&& position == 0) {
			ContentDetailEditor.onSearchLineSelected(editor);
		}
	}
}
