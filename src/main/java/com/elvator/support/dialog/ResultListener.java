/*
 * Receives true from confirm() and false from onBackPressed() in GestureDialog.
 */
package com.elvator.support.dialog;

public abstract interface ResultListener {
    void onResult(boolean result);
}
