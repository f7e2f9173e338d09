package com.elvator.support;

/** View ids of the support dialogs (layouts dialog and alt) and CommonListActivity. */
public final class ViewIds {
    public static final int rootLayout = R.id.root_layout;
    public static final int cancelButton = R.id.cancel_button;
    public static final int confirmButton = R.id.confirm_button;
    public static final int textSwitcher = R.id.text_switcher;
    public static final int editText = R.id.edit_text;
    public static final int leftLabel = R.id.left_label;
    public static final int rightLabel = R.id.right_label;
    public static final int countLabel = R.id.count_label;
    public static final int navBar = R.id.nav_bar;
}
