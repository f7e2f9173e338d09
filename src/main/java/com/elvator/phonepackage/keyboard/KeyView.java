/*
 * A keypad button that reports its own bounds to the enclosing KeyboardView, which does the
 * hit-testing, speech and click reporting for it instead of relying on normal click handling.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyView extends TextView {
    private KeyInfo keyInfo = new KeyInfo();
    public KeyView(Context context) {
        super(context);
        setClickable(true);
    }

    public KeyView(Context context, AttributeSet set) {
        super(context, set);
        setClickable(true);
    }

    /**
     * Left empty, so the key never shows a pressed state; touches are interpreted by KeyboardView.
     */
    @Override
    public void setPressed(boolean pressed) {
        // Pressed state changes are ignored.
    }

    @Override
    protected boolean dispatchGenericPointerEvent(MotionEvent event) {
        return super.dispatchGenericPointerEvent(event);
    }

    /**
     * Assumes the nesting KeyboardView, then LinearLayout row, then KeyView. Adding the row's
     * offset turns this key's bounds into KeyboardView coordinates; for example, left 10 in a row
     * at x 200 gives 210.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LinearLayout parent = (LinearLayout) getParent();
        Rect rect = new Rect(left + (int) parent.getX(), top + (int) parent.getY(),
                right + (int) parent.getX(), bottom+ (int) parent.getY());
        KeyboardView view = (KeyboardView) parent.getParent();
        // The short "语音" label is registered with a longer text, which KeyboardView speaks and
        // passes to its click listener.
        keyInfo.text = TextUtils.equals("语音", getText()) ? "语音拨号" : getText();
        view.addKey(keyInfo, rect);
    }
}
