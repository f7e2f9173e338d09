/*
 * Exposes two layout resource ids as constants; ConfirmDialog uses layoutDialog.
 */
package com.elvator.support;

public final class LayoutRes {
    public static final int layoutDialog = R.layout.dialog;
    public static final int layoutAlt = R.layout.alt;
}
