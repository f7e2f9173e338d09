/*
 * Menu item that builds its spoken string on each call from the outer line count, content length,
 * current line and column. It therefore always reflects the latest values.
 */
package com.elvator.editor;

import com.elvator.common.MenuItem;

final class ContentDetailEditor$37$2 extends MenuItem {
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$2(final ContentDetailEditor$37 outer, final int n,
			final String s) {
		super(n, s);
		this.outer = outer;
	}

	@Override
	public final String getSpeakString() {
		return "共" + this.outer.lineCount + "航，" + this.outer.content.length()
				+ "字，当前第" + this.outer.line + "航，第" + this.outer.column + "字";
	}
}
