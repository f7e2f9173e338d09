/*
 * Turns hover events into touch-style events on a copy of the input. Hover enter, move and exit
 * become down, move and up, and the copy is marked as mouse input with a down time. The setters
 * are looked up once through ReflectUtils and shared. The static lastDownTime carries the time of
 * the last hover enter from call to call, so events are expected to arrive in order.
 */
package com.elvator.common;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.elvator.phonepackage.ReflectUtils;

import java.lang.reflect.Method;

public final class MotionEventHelper {

	private static final Class<?> motionEventClass = MotionEvent.class;

	private static final Method getSourceMethod = ReflectUtils.getMethod(MotionEvent.class,
			"getSource");

	@SuppressWarnings("unchecked")
	private static final Method setSourceMethod = ReflectUtils.getMethod(motionEventClass,
			"setSource", int.class);

	@SuppressWarnings("unchecked")
	private static final Method setDownTimeMethod = ReflectUtils.getMethod(motionEventClass,
			"setDownTime", long.class);

	private static long lastDownTime = 0L;
	
	@SuppressWarnings("deprecation")
	public static MotionEvent convertHoverEvent(MotionEvent motionEvent) {
		// Works on a pooled copy, so the caller's event is left unchanged and the caller owns the
		// returned event.
		motionEvent = MotionEvent.obtain(motionEvent);
		
		long downTime = lastDownTime;
		
		switch (motionEvent.getAction()) {
		case 7: // MotionEvent.ACTION_HOVER_MOVE
			motionEvent.setAction(MotionEvent.ACTION_MOVE);
			break;

		case 9: // MotionEvent.ACTION_HOVER_ENTER
			motionEvent.setAction(MotionEvent.ACTION_DOWN);
			// Hover enter starts a gesture: an enter at uptime 5000 ms gives the DOWN and every
			// later MOVE a down time of 5000 until exit.
			downTime = lastDownTime = SystemClock.uptimeMillis();
			break;

		case 10: // MotionEvent.ACTION_HOVER_EXIT
			motionEvent.setAction(MotionEvent.ACTION_UP);
			// The UP keeps the gesture's down time, which was read before the switch, and the
			// reset makes a MOVE with no new enter report 0.
			lastDownTime = 0L;
			break;

		default:
			// Events other than hover keep their own down time.
			downTime = motionEvent.getDownTime();
			break;
		}
		
		ReflectUtils.invokeMethod(motionEvent, setSourceMethod, InputDevice.SOURCE_MOUSE);
		ReflectUtils.invokeMethod(motionEvent, setDownTimeMethod, downTime);
		return motionEvent;
	}

}
