package com.elvator.settings.appsmanager;

import android.view.MotionEvent;

import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;

/**
 * Gesture 4 handler; it calls the static hook, so the held activity is not used here.
 */
final class ADMListActivity$1 implements GestureListener
{
    final ADMListActivity activity;

    ADMListActivity$1(ADMListActivity admlistactivity)
    {
        activity = admlistactivity;
    }

    @Override
    public final void onGesture(MotionEvent motionevent, GestureEvent gestureevent)
    {
        ADMListActivity.onGestureAction();
    }

}
