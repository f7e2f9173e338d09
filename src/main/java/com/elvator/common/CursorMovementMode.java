/*
 * Process-wide holder of the cursor-movement gesture settings, which updateMode reads as JSON from
 * the speech service's CursorMovementMode setting whenever SpeakManager.reloadSettings runs. The
 * static checks never create the instance. Until getInstance has run and setEnabled(true) has been
 * called, isEnabled reports false and showToast does nothing.
 */
package com.elvator.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

public final class CursorMovementMode {
    private static CursorMovementMode instance = null;

    private CursorMovementMode() {
    }

    public static CursorMovementMode getInstance() {
        if (instance == null) {
            instance = new CursorMovementMode();
        }
        return instance;
    }

    public static void showToast(Context context, String message) {
        if (isEnabled()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    public static boolean isEnabled() {
        return instance != null ? instance.enabled : false;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * With no parsed list, each check falls back to one fixed id: 3 for back, 2 for forward and 1
     * for backward.
     */
    public final boolean isBackGesture(int gestureId) {
        return backGestures == null ? gestureId == 3 : backGestures.contains(gestureId);
    }

    public final boolean isForwardGesture(int gestureId) {
        return cursorForwardGestures == null ? gestureId == 2 : cursorForwardGestures.contains(gestureId);
    }

    public final boolean isBackwardGesture(int gestureId) {
        return cursorBackwardGestures == null ? gestureId == 1 : cursorBackwardGestures.contains(gestureId);
    }

    public final void updateMode() {
        String jsonString = SpeakManager.getInstance().getString("CursorMovementMode", null);
        if (!TextUtils.isEmpty(jsonString)) {
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
            int mode = json.getIntValue("currentCursorMovementMode");
            // Lists are re-parsed only when the mode number changes. Starting from 0, a stored
            // mode of 0 leaves all lists null and the fixed ids in force, and new lists under an
            // unchanged mode are not picked up.
            if (mode != this.currentMode) {
                this.currentMode = mode;
                // A key missing from the JSON makes fastjson return null, so that gesture type
                // falls back to its fixed id.
                this.backGestures = com.alibaba.fastjson.JSON.parseArray(json.getString("backGestures"), Integer.class);
                this.cursorForwardGestures = com.alibaba.fastjson.JSON.parseArray(json.getString("cursorForwardGestures"), Integer.class);
                this.cursorBackwardGestures = com.alibaba.fastjson.JSON.parseArray(json.getString("cursorBackwardGestures"), Integer.class);
            }
        }
    }

    public final int getCurrentMode() {
        return currentMode;
    }

    private List<Integer> backGestures, cursorForwardGestures, cursorBackwardGestures;
    private boolean enabled = false;
    private int currentMode = 0;
}
