package com.elvator.common;

import com.elvator.phonepackage.R;

/** View ids in the Layouts layouts. */
public final class Ids {
    public static final int value_text = R.id.value_text;
    public static final int touch_area = R.id.touch_area;
    public static final int item_title = R.id.item_title;
    public static final int item_description = R.id.item_description;
    public static final int item_description2 = R.id.item_description2;
    public static final int item_icon = R.id.item_icon;
}
