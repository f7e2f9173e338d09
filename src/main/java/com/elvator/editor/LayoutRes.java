/*
 * Fixed layout resource ids. NavigationDialog uses dialogLayout as its content.
 */
package com.elvator.editor;

public final class LayoutRes
{
    public final static int listLayout = 0x7f030011;
    public final static int dialogLayout = 0x7f030014;
}
