package com.elvator.common;

import com.elvator.phonepackage.R;

/** The mark CommonListAdapter shows in place of a multi-selected item's icon. */
public final class Drawables {
    public static final int multiSelected = R.drawable.multi_selected;
}
