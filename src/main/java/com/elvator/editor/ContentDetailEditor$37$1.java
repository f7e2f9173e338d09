/*
 * Menu item whose spoken string is a fixed jump label, independent of the constructor arguments.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$37$1 extends MenuItem {
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$1(final ContentDetailEditor$37 outer, final int n,
			final String s) {
		super(n, s);
		this.outer = outer;
	}

	@Override
	public final String getSpeakString() {
		return "跳转到航";
	}
}
