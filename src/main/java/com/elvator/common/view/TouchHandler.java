package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.elvator.common.DeviceInfo;
import com.elvator.common.TouchFormActivity;

/**
 * Touch input of a CommonGestureListView. The path is recorded in TouchFormActivity's shared
 * touch points and recognised on lift; a gesture with a registered listener goes to it, else:
 * right clicks the focused row, left goes back, up and down move the focus, a tap focuses the row
 * under the finger and a two-finger hold long-clicks the focused row.
 */
final class TouchHandler {
	private final CommonGestureListView listView;
	private boolean tracking = false;

	TouchHandler(CommonGestureListView listView) {
		this.listView = listView;
	}

	void reset() {
		tracking = false;
		TouchFormActivity.touchPoints.clear();
		TouchFormActivity.secondTouchPoints.clear();
	}

	boolean onTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			TouchFormActivity.startTouch(event);
			tracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			if (tracking) {
				TouchFormActivity.recordTouch(event, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				TouchFormActivity.recordTouch(event, true);
				tracking = false;
				onGesture(DeviceInfo.recognizeGesture(TouchFormActivity.touchPoints, TouchFormActivity.secondTouchPoints), event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return true;
	}

	private void onGesture(int code, MotionEvent event) {
		int id = gestureId(code);
		if (id != 0 && listView.dispatchGesture(id, code, event)) {
			return;
		}
		switch (code) {
		case DeviceInfo.GESTURE_RIGHT:
			listView.flashCursor();
			break;
		case DeviceInfo.GESTURE_LEFT:
			Context context = listView.getContext();
			if (context instanceof Activity) {
				((Activity) context).onBackPressed();
			}
			break;
		case DeviceInfo.GESTURE_UP:
			listView.prevItem();
			break;
		case DeviceInfo.GESTURE_DOWN:
			listView.nextItem();
			break;
		case DeviceInfo.GESTURE_TAP:
			if (listView.selectListener != null) {
				listView.selectListener.onTap();
			}
			int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (position >= 0) {
				listView.selectIfIdle(position);
			}
			break;
		case DeviceInfo.GESTURE_TWO_HOLD:
			listView.longClickCurrent();
			break;
		}
	}

	/** The listener id of a gesture code, 0 for none (see CommonGestureListView). */
	static int gestureId(int code) {
		switch (code) {
		case DeviceInfo.GESTURE_UP: return 1;
		case DeviceInfo.GESTURE_DOWN: return 2;
		case DeviceInfo.GESTURE_LEFT: return 3;
		case DeviceInfo.GESTURE_RIGHT: return 4;
		case DeviceInfo.GESTURE_TWO_UP: return -1;
		case DeviceInfo.GESTURE_TWO_DOWN: return -2;
		case DeviceInfo.GESTURE_TWO_LEFT: return -3;
		case DeviceInfo.GESTURE_TWO_RIGHT: return -4;
		case DeviceInfo.GESTURE_TWO_TAP: return 23;
		case DeviceInfo.GESTURE_TWO_HOLD: return -8;
		default: return 0;
		}
	}
}
