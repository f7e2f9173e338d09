/*
 * Plain list entry whose label and spoken text are both its text field, with an empty description.
 */
package com.elvator.phonepackage;

import com.elvator.common.ListItem;

final class TextItem extends ListItem {
	String text;

	@Override
	protected final String getDescription() {
		return "";
	}

	@Override
	protected final String getItem() {
		return this.text;
	}

	@Override
	protected final String getSpeakString() {
		return this.text;
	}
}
