package com.elvator.common;

import com.elvator.phonepackage.R;

/** Layouts of the list screens and ContentDetailView. */
public final class LayoutIds {
    public static final int gestureList = R.layout.gesture_list;
    public static final int normalList = R.layout.normal_list;
    public static final int MENU_DIALOG = R.layout.menu_dialog;
    public static final int CONTENT_DETAIL = R.layout.content_detail;
}
