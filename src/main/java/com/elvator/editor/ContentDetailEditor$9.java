/*
 * Menu item whose description gets a selected or unselected marker from isMultiSelected only when
 * copied is true. Its spoken string puts [n2] and the page and layer first: page 3 and layer 7
 * give [n2]第3航第7字。 followed by the description.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$9 extends MenuItem {
	ContentDetailEditor$9(ContentDetailEditor editor, int position, String text,
			String speakStr, boolean copied, int page, int layer) {
		super(position, text, speakStr);
		this.editor = editor;
		this.copied = copied;
		this.page = page;
		this.layer = layer;
	}

	final ContentDetailEditor editor;
	final boolean copied;
	final int page;
	final int layer;

	@Override
	protected final String getDescription() {
		if (copied)
			return description + (isMultiSelected() ? " [已选中]" : " [未选中]");
		else
			return description;
	}

	@Override
	protected final String getSpeakString() {
		return "[n2]" + "第" + page + "航第" + layer + "字。" + getDescription();
	}
}
