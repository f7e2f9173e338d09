package com.elvator.common;

import com.elvator.phonepackage.R;

/** SelectorWidget's layout and CommonListAdapter's five row layouts. */
public final class Layouts {
    public static final int selector_widget = R.layout.selector_widget;
    public static final int listItemTitle = R.layout.list_item_title;
    public static final int listItemTitleIcon = R.layout.list_item_title_icon;
    public static final int listItemTitleDes = R.layout.list_item_title_des;
    public static final int listItemTitleDesIcon = R.layout.list_item_title_des_icon;
    public static final int listItemTitleDesDes = R.layout.list_item_title_des_des;
}
