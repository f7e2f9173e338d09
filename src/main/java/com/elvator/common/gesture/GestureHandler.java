package com.elvator.common.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceInfo;
import com.elvator.common.TouchFormActivity;

/**
 * One-finger flings on a view that is not a gesture list (the editor's text): the path is recorded
 * in TouchFormActivity's shared touch points and recognised on lift. Touches pass through to the
 * view while disabled.
 */
public class GestureHandler implements View.OnTouchListener {
	private final View view;
	private boolean enabled = false;

	public GestureHandler(Context context, View view) {
		this.view = view;
	}

	public void attach() {
		view.setOnTouchListener(this);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean onFlingDown() {
		return false;
	}

	public boolean onFlingUp() {
		return false;
	}

	public boolean onFlingLeft() {
		return false;
	}

	public boolean onFlingRight() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!enabled) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			TouchFormActivity.startTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			TouchFormActivity.recordTouch(event, false);
			break;
		case MotionEvent.ACTION_UP:
			TouchFormActivity.recordTouch(event, true);
			switch (DeviceInfo.recognizeGesture(TouchFormActivity.touchPoints, TouchFormActivity.secondTouchPoints)) {
			case DeviceInfo.GESTURE_DOWN:
				return onFlingDown();
			case DeviceInfo.GESTURE_UP:
				return onFlingUp();
			case DeviceInfo.GESTURE_LEFT:
				return onFlingLeft();
			case DeviceInfo.GESTURE_RIGHT:
				return onFlingRight();
			}
			break;
		}
		return true;
	}
}
