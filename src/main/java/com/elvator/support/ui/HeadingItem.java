/*
 * An action row with no listener; its spoken text gets a fixed tag prefix before the usual item
 * and description.
 */
package com.elvator.support.ui;

public final class HeadingItem extends ActionItem {
	public HeadingItem() {
		super();
	}
	public HeadingItem(String item) {
		super(0, item);
	}
	public HeadingItem(String item, String description) {
		super(0, item, description);
	}
	
	@Override
	protected final String getSpeakString() {
		return "[n1][h1]" + super.getSpeakString();
	}
}
