/*
 * Fixed view ids. NavigationDialog finds its list view by listViewId.
 */
package com.elvator.editor;

public final class IdRes
{
    public final static int listViewId = 0x7f0b0002;
    public final static int titleViewId = 0x7f0b001e;

}
