/*
 * Base class for full-screen spoken dialogs driven by gestures and keys. onCreate() speaks
 * getSpokenText() and creates the GestureDetector, whose callbacks map a horizontal fling right to
 * confirm() and left to onBackPressed(). Key presses go through KeyEventHandler, which is given
 * this dialog as its KeyHandler, so onKeyShortPress() can confirm on Enter, D-pad centre or
 * soft-right. Both exits speak a phrase, pass true or false to the ResultListener if one is set,
 * and dismiss. Subclasses supply the title and labels and must call setupSwitcher() after setting
 * their content view.
 */
package com.elvator.support.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elvator.common.SpeakManager;
import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.support.AppConfig;
import com.elvator.support.Logger;
import com.elvator.support.ViewIds;

public abstract class GestureDialog extends Dialog implements ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener, KeyHandler {
    protected GestureDetector gestureDetector;
    /**
     * The swipe thresholds are static, so each new dialog overwrites them for every instance with
     * values from its own display.
     */
    protected static float verticalThreshold = 100.0F;
    protected static float horizontalThreshold = 240.0F;
    protected ResultListener resultListener = null;
    private String returnLabel;

    private final KeyEventHandler keyHandler = new KeyEventHandler();

    private float scrollY = 0;
    private float scrollX = 0;
    protected int textSize = 32;

    private final DisplayMetrics metrics;

    public final void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public final void setReturnLabel(String returnLabel) {
        this.returnLabel = returnLabel;
    }

    protected String getDoneText() {
        return "确认";
    }

    public abstract String getPositiveText();

    public abstract String getCancelText();

    public abstract String getTitleText();

    public String getSpokenText() {
        return getTitleText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is passed to keyHandler before the default Dialog handling runs.
        keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyHandler.onKeyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onKeyShortPress(int keyCode) {
        Logger.log(" on key tap :  " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                confirm();
                break;
            case KeyEvent.KEYCODE_MENU:
                AppConfig.logWarning(getTitleText() + getCancelText() + "," + getPositiveText());
                break;
            default:
                break;
        }
        return false;
    }

    public GestureDialog(final Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        this.metrics = metrics;
        // Integer division happens before widening to float: on a 1080x1920 display the vertical
        // threshold becomes 240 and the horizontal one 270 pixels.
        verticalThreshold = this.metrics.heightPixels / 8;
        horizontalThreshold = this.metrics.widthPixels / 4;

        setCancelable(true);
    }

    protected final void setupSwitcher() {
        TextSwitcher desc = (TextSwitcher) findViewById(ViewIds.textSwitcher);
        // Must run after setContentView(), since it looks up the switcher by id; setting the
        // factory first lets setText create views with the current textSize.
        desc.setFactory(this);
        desc.setText(getTitleText());
    }

    protected final String getBackText() {
        // With returnLabel "主页" this gives "返回主页"; with no label it gives just "返回".
        return "返回" + (AppConfig.isEmpty(returnLabel) ? "" : returnLabel);
    }

    public void onSwipeLeft() {
        Logger.log("onFlingLeft");
        onBackPressed();
    }

    public void confirm() {
        SpeakManager.getInstance().speak(getDoneText());
        if (resultListener != null) {
            resultListener.onResult(true);
        }
        dismiss();
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSize);
        return textView;
    }

    @Override
    public void onBackPressed() {
        // This override replaces Dialog's cancel handling of the back key, so back always reports
        // false here and then dismisses.
        SpeakManager.getInstance().speak(getBackText());
        if (resultListener != null) {
            resultListener.onResult(false);
        }
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detector exists only after onCreate(), so onTouchEvent() must not be reached before
        // the dialog is created.
        gestureDetector = new GestureDetector(getContext(), this);
        SpeakManager.getInstance().speak(getSpokenText());

        keyHandler.setKeyHandler(this);
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        final float xd = Math.abs(e2.getX() - e1.getX());
        final float yd = Math.abs(e2.getY() - e1.getY());

        // A fling counts as horizontal only when its x travel is more than twice its y travel and
        // beyond horizontalThreshold; for example, xd 400 and yd 100 against a threshold of 270
        // confirms when moving right.
        if (xd > yd * 2 && xd > horizontalThreshold) {
            if (e2.getX() < e1.getX()) {
                onSwipeLeft();
            } else {
                confirm();
            }
        } else if (yd > xd * 2 && yd > horizontalThreshold) {
            if (e2.getY() < e1.getY()) {
            } else {
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Scroll distances accumulate across calls and are reset once horizontal motion dominates
        // or vertical motion passes verticalThreshold in either direction; the method never
        // consumes the event.
        scrollY += distanceY;
        scrollX += distanceX;

        if (Math.abs(scrollX) * 2 > Math.abs(scrollY)) {
            scrollX = 0;
            scrollY = 0;
        } else if (scrollY > verticalThreshold) {
            e1.getX();
            scrollX = 0;
            scrollY = 0;
        } else if (scrollY < 0 - verticalThreshold) {
            e1.getX();
            scrollX = 0;
            scrollY = 0;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap speaks only the title, through the log path that the marker file can silence.
        AppConfig.log(getTitleText());
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
