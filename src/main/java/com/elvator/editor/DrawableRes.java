/*
 * Fixed drawable resource ids. NavigationDialog picks one background and divider pair by the theme
 * setting.
 */
package com.elvator.editor;

public final class DrawableRes
{
	public final static int backgroundDefault = 0x7f060001;
	public final static int backgroundAlt = 0x7f060002;
	public final static int dividerDefault = 0x7f06000c;
	public final static int dividerAlt = 0x7f06000d;
}
