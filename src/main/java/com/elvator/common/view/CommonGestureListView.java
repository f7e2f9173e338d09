package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;

/**
 * A CommonListView driven by touch: the finger's path becomes one of DeviceInfo's gesture codes
 * (see TouchHandler), and a screen may take a gesture over by registering a listener under its
 * id: 1 up, 2 down, 3 left, 4 right; -1..-4 the same with two fingers; 23 a two-finger tap;
 * -8 a two-finger hold.
 */
public class CommonGestureListView extends CommonListView {
	private final SparseArray<GestureListener> gestureListeners = new SparseArray<GestureListener>();

	public CommonGestureListView(Context context) {
		super(context);
		touchHandler = new TouchHandler(this);
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchHandler = new TouchHandler(this);
	}

	public CommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchHandler = new TouchHandler(this);
	}

	public final void setGestureListener(int gestureId, GestureListener listener) {
		gestureListeners.put(gestureId, listener);
	}

	/** Runs the listener registered under the id; false when there is none. */
	final boolean dispatchGesture(int gestureId, int code, MotionEvent event) {
		GestureListener listener = gestureListeners.get(gestureId);
		if (listener == null) {
			return false;
		}
		listener.onGesture(event, new GestureEvent(gestureId, code));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouch(event);
	}

	/** Spoken after a screen's title: the number of rows and the focused one. */
	public final String getSelectionPrompt() {
		int count = getAdapter() != null ? getAdapter().getCount() : 0;
		if (count == 0) {
			return "，列表为空";
		}
		String current = buildSpeechText();
		return "，共" + count + "项" + (getSelectedPosition() >= 0 && current != null ? "，当前" + current : "");
	}

	/** Forgets a half-made gesture, e.g. when the screen changes under the finger. */
	public final void resetGesture() {
		touchHandler.reset();
	}

	/** Applies the current theme's focus colour to the rows. */
	public final void refreshAppearance() {
		updateFocusDrawable();
		invalidateViews();
	}

	/** Lets the list take keys itself, for lists that are not fed keys by a ListTouchFormActivity. */
	public final void prepare() {
		unblockInput();
		setFocusable(true);
		requestFocus();
	}
}
