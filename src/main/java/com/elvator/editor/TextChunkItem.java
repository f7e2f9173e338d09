/*
 * Menu entry for one split chunk; under multi-select its label and spoken text carry a selected or
 * unselected marker.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class TextChunkItem extends MenuItem {
	
	final TextSplitter splitter;
	
	TextChunkItem(TextSplitter splitter) {
		this.splitter = splitter;
	}

	@Override
	protected final String getItem() {
		if (isMultiSelectable()) {
			return item + " [" + (isMultiSelected() ? "已选中" : "未选中") + "]";
		}
		return super.getItem();
	}

	@Override
	protected final String getSpeakString() {
		return getItem();
	}
}
