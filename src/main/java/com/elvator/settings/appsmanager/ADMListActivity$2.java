package com.elvator.settings.appsmanager;

import android.view.MotionEvent;

import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;

/**
 * Gesture 3 handler; it calls the activity's onCancel so that subclass overrides take effect.
 */
final class ADMListActivity$2 implements GestureListener {
    final ADMListActivity activity;

    ADMListActivity$2(ADMListActivity admlistactivity)
    {
        activity = admlistactivity;
    }

    @Override
    public final void onGesture(MotionEvent motionevent, GestureEvent gestureevent)
    {
        activity.onCancel();
    }

}
