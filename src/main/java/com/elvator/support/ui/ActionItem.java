/*
 * A list row that may carry its own click listener; when one is set, the controller calls it
 * instead of the generic menu-item handling.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuItem;

public class ActionItem extends MenuItem {
	
	private final ItemActionListener mItemClickedListener;

	public ActionItem() {
		super();
		mItemClickedListener = null;
	}
	
	public ActionItem(int iResIcon, String item) {
		super(iResIcon, item, "");
		mItemClickedListener = null;
	}
	
	public ActionItem(int iResIcon, String item, String description) {
		super(iResIcon, item, description);
		mItemClickedListener = null;
	}
	
	public ActionItem(String item, ItemActionListener listener) {
		this(item, "", listener);
	}
	
	public ActionItem(String item, String description, ItemActionListener listener) {
		super(0, item, description);
		mItemClickedListener = listener;
	}
	
	public final ItemActionListener getAction() {
		return mItemClickedListener;
	}

	@Override
	protected String getSpeakString() {
		// Any non-null description, even an empty one, is appended after a comma, so an empty
		// description leaves a trailing comma.
		return getDescription() != null ? getItem() + "," + getDescription() : getItem();
	}
}
