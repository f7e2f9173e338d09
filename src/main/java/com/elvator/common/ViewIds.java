package com.elvator.common;

import com.elvator.phonepackage.R;

/** View ids in the LayoutIds layouts. */
public final class ViewIds {
    public static final int list = R.id.list;
    public static final int MENU_LIST = R.id.menu_list;
    public static final int CONTAINER = R.id.container;
    public static final int CONTENT_TEXT = R.id.content_text;
}
