/*
 * List entry for one contact group that shows and speaks its name unchanged and carries an index
 * set by its creator.
 */
package com.elvator.phonepackage;

import com.elvator.common.ListItem;

/**
 * define ContactGroup Item
 *
 */
final class ContactGroupItem extends ListItem {
	private int index;
	String name;
    final ContactGroups owner;

	ContactGroupItem(ContactGroups owner) {
		this.owner = owner;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	protected final String getItem() {
		// A name that was never set is returned as null.
		return name;
	}

	@Override
	protected final String getSpeakString() {
		return name;
	}
}
