package com.elvator.common.view;

/** A text size in pixels and a colour. */
public final class FontStyle {
	public final float size;
	public final int color;

	public FontStyle(float size, int color) {
		this.size = size;
		this.color = color;
	}
}
