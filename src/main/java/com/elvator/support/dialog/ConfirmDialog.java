/*
 * Shows a full-screen yes/no prompt built on GestureDialog, with the message as the title. A right
 * swipe or the confirm button reports true to the ResultListener; a left swipe, the back key or
 * the cancel button reports false. Button labels switch between plain words and swipe hints
 * depending on CursorMovementMode. When speech is on, hover events are routed into the gesture
 * detector, so the same swipes and taps work under touch exploration.
 */
package com.elvator.support.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.CursorMovementMode;
import com.elvator.common.MotionEventHelper;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.LayoutRes;
import com.elvator.support.ViewIds;

public class ConfirmDialog extends GestureDialog {
    private final String message;

    public ConfirmDialog(final Context context, final String message) {
        super(context);
        this.message = message;
    }

    @Override
    public String getPositiveText() {
        // With cursor movement mode off, the label also tells the user which swipe confirms.
        return (CursorMovementMode.isEnabled() ? "确定" : "右滑确定");
    }

    @Override
    protected String getDoneText() {
        return "确定";
    }

    @Override
    public String getCancelText() {
        return (CursorMovementMode.isEnabled() ? "取消" : "左滑取消");
    }

    public static void showConfirm(final Activity activity, final String messagePrompt, final ResultListener resultListener) {
        final ConfirmDialog dialog = new ConfirmDialog(activity, messagePrompt);
        dialog.setResultListener(resultListener);
        dialog.show();
    }

    @Override
    public final String getTitleText() {
        return message;
    }

    @Override
    public final String getSpokenText() {
        // For message "删除?" with cursor mode off this yields "删除?,右滑确定,左滑取消"; it is spoken when
        // the dialog opens and again on a single tap.
        return getTitleText() + "," + getPositiveText() + "," + getCancelText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layoutDialog);
        // textSize must be set before setupSwitcher(), because makeView() reads it when the
        // switcher creates its text views.
        textSize = 18;
        setupSwitcher();

        final int andReturn = ViewIds.rootLayout;
        if (Build.VERSION.SDK_INT >= 14) {
            ((View) findViewById(andReturn)).setOnHoverListener(new View.OnHoverListener() {
                @Override
                public final boolean onHover(View v, MotionEvent event) {
                    if (SpeakManager.getInstance().isSpeakEnabled()) {
                        // The converted event goes to the same detector as real touches and is
                        // recycled right afterwards, so it must not be kept.
                        final MotionEvent ev = MotionEventHelper.convertHoverEvent(event);
                        final boolean handled = onTouchEvent(ev);
                        ev.recycle();
                        return handled;
                    } else {
                        // With speech off, hover events are consumed without acting on them.
                        return true;
                    }
                }
            });
        }

        // show cancel button
        final TextView cancel = (TextView) findViewById(ViewIds.cancelButton);
        if (cancel != null) {
            cancel.setText(getCancelText());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // Cancel reuses the back path, so it speaks the back text and reports false
                    // before dismissing.
                    onBackPressed();
                }
            });
        }

        final TextView confirm = (TextView) findViewById(ViewIds.confirmButton);
        if (confirm != null) {
            // show confirm button
            confirm.setText(getPositiveText());
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    confirm();
                }
            });
        }
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        // AppConfig.log stays silent when the .igTTS marker has disabled logging.
        AppConfig.log(getSpokenText());
        return false;
    }
}
