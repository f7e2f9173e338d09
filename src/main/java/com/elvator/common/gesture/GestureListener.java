package com.elvator.common.gesture;

import android.view.MotionEvent;

public interface GestureListener {
	void onGesture(MotionEvent event, GestureEvent gesture);
}
