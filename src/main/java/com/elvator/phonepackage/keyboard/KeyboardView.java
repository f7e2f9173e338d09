/*
 * Keyboard container that does its own hit-testing. Each KeyView registers a KeyInfo and its
 * rectangle through addKey during layout. dispatchTouchEvent uses that map to announce the key
 * under the finger, play feedback, vibrate, and report a click on release. setDeleteKeyMode
 * switches the delete key's label between "删除" and "退出", and the key map is passed to the layout
 * listener after every layout.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvator.common.FeedbackUtil;
import com.elvator.common.GestureRecognizer;
import com.elvator.common.ServiceHub;
import com.elvator.common.SpeechTypes.InputMode;
import com.elvator.phonepackage.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class KeyboardView extends RelativeLayout {
    private HashMap<KeyInfo, Rect> keyRects = new HashMap<KeyInfo, Rect>();

    private KeyboardActionListener keyListener;

    private LayoutListener layoutListener;

    private boolean exitMode;
    private KeyInfo deleteKey;
    /**
     * Key currently under the finger, kept so each key is announced only once as the finger enters
     * it.
     */
    private KeyInfo lastKey;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView(Context context) {
        super(context);
    }

    private KeyInfo findKeyAt(MotionEvent e) {
        KeyInfo key = null;
        for (final Map.Entry<KeyInfo, Rect> entry : keyRects.entrySet()) {
            key = entry.getKey();
            Rect rect = entry.getValue();

            float x = e.getX();
            float y = e.getY();

            // Edges are exclusive, so a touch exactly on a border matches no key.
            if (x < rect.right && x > rect.left && y > rect.top && y < rect.bottom) {
                return key;
            }
        }
        return null;
    }

    public void removeStickyKey() {
        for (final Map.Entry<KeyInfo, Rect> entry : keyRects.entrySet()) {
            final KeyInfo key = entry.getKey();
            if(Pattern.matches("^粘贴：\\d+$", key.text)) {
                // Breaking right after the removal stops the iterator from being used on the
                // modified map, which would throw ConcurrentModificationException.
                keyRects.remove(key);
                break;
            }
        }
    }

    public void addKey(KeyInfo key, Rect rect) {
        keyRects.put(key, rect);
        if(TextUtils.equals(key.text, "删除")) {
            deleteKey = key;
            // Reapplies the stored mode, so a mode set before the keys were laid out still reaches
            // the delete key.
            setDeleteKeyMode(exitMode);
        }
    }

    public void setDeleteKeyMode(boolean exitMode) {
        // The mode is stored even when no delete key exists yet, so addKey can apply it later.
        this.exitMode = exitMode;
        if(deleteKey == null) {
            return;
        }
        String text = exitMode ? "退出" : "删除";
        if(!TextUtils.equals(deleteKey.text, text)) {
            deleteKey.text = text;
            KeyView view = findViewById(R.id.key_del);
            view.setText(deleteKey.text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first; their result is returned unchanged, and this method only
        // adds speech and click handling around it.
        boolean ret = super.dispatchTouchEvent(ev);
        KeyInfo key = findKeyAt(ev);
        if(key != null && lastKey != key) {
            lastKey = key;
            // Paste keys are spoken with a "[n1]" prefix; other keys speak their text as it is.
            if (Pattern.matches("^粘贴：\\d+$", key.text)) {
                ServiceHub.getInstance().speak(InputMode.EditText, "[n1]" + key.text.toString());
            } else {
                ServiceHub.getInstance().speak(InputMode.EditText, key.text.toString());
            }
            FeedbackUtil.playEffect(FeedbackUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
            GestureRecognizer.vibrate(getContext());
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                ev.getX();
                ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A click is reported only for a key under the finger at release, so sliding off
                // every key before lifting reports nothing.
                if (key != null && lastKey != null) {
                    if(keyListener != null) {
                        keyListener.onKeyClicked(key.text);
                    }
                }
                lastKey = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                lastKey = null;
                invalidate();
                break;
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout lays out the KeyViews, whose onLayout fills keyRects, so the listener
        // receives the already-filled map.
        super.onLayout(changed, l, t, r, b);
        if(layoutListener != null) {
            layoutListener.onKeysLayout(keyRects);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setKeyboardViewActionListener(KeyboardActionListener listener) {
        keyListener = listener;
    }

    public void setOnLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }
}
