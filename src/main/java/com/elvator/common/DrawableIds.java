package com.elvator.common;

import com.elvator.phonepackage.R;

/**
 * List theme colours. Backgrounds and dividers go to setBackgroundResource/getDrawable (a colour
 * resource gives a ColorDrawable); both naming styles name the same colours. The row-state
 * colours are read with getColor.
 */
public final class DrawableIds {
    public static final int classicBackground = R.color.list_background_classic;
    public static final int classicDivider = R.color.list_divider_classic;
    public static final int modernBackground = R.color.list_background_modern;
    public static final int modernDivider = R.color.list_divider_modern;

    public static final int CLASSIC_LIST_BACKGROUND = R.color.list_background_classic;
    public static final int CLASSIC_DIVIDER = R.color.list_divider_classic;
    public static final int MODERN_LIST_BACKGROUND = R.color.list_background_modern;
    public static final int MODERN_DIVIDER = R.color.list_divider_modern;

    public static final int selector_background = R.color.list_selector;
    public static final int cursor_background = R.color.list_cursor;
    public static final int focus_classic = R.color.list_focus_classic;
    public static final int focus_modern = R.color.list_focus_modern;
}
