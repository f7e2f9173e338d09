package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.elvator.common.view.CommonListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/** The user's finger and keys on the top window of a screen: its open dialog, else the screen. */
public final class Finger {
	private Finger() {}

	/** The top dialog still showing, or null; those of a finished or hidden (stopped) screen are not seen. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context owner = dialog.getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && (!(owner instanceof Activity) || !((Activity) owner).isFinishing() && !ReflectionHelpers.<Boolean>getField(owner, "mStopped"))) {
				return dialog;
			}
		}
		return null;
	}

	private static Window.Callback target(Activity a) {
		Dialog dialog = dialog();
		return dialog != null ? dialog : a;
	}

	/** The top window of the screen: its open dialog's, else its own. */
	public static View decor(Activity a) {
		Dialog dialog = dialog();
		return (dialog != null ? dialog.getWindow() : a.getWindow()).getDecorView();
	}

	/** A stroke of (dx, dy) px through the window's centre: DOWN, ten MOVEs 15 ms apart, UP. */
	public static void swipe(Activity a, int dx, int dy) {
		stroke(decor(a), target(a)::dispatchTouchEvent, dx, dy);
	}

	/** The same stroke on a window of its own, such as an overlay. */
	public static void swipe(View window, int dx, int dy) {
		stroke(window, window::dispatchTouchEvent, dx, dy);
	}

	private static void stroke(View window, Predicate<MotionEvent> target, int dx, int dy) {
		float x0 = (window.getWidth() > 0 ? window.getWidth() : window.getResources().getDisplayMetrics().widthPixels) / 2f - dx / 2f;
		float y0 = (window.getHeight() > 0 ? window.getHeight() : window.getResources().getDisplayMetrics().heightPixels) / 2f - dy / 2f;
		long down = SystemClock.uptimeMillis();
		touch(target, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
			touch(target, down, i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x0 + dx * i / 10f, y0 + dy * i / 10f);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at (x, y) of the window: DOWN, UP 100 ms later. */
	public static void touch(View window, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(window::dispatchTouchEvent, down, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(window::dispatchTouchEvent, down, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Predicate<MotionEvent> target, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		target.test(event);
		event.recycle();
	}

	/** Down and up; a long press repeats the down after 500 ms (flagged long) and then every 50 ms up to 1 s. */
	public static void key(Activity a, int code, boolean longPress) {
		Window.Callback target = target(a);
		long down = SystemClock.uptimeMillis();
		target.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		for (int repeat = 1; longPress && repeat <= 11; repeat++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(repeat == 1 ? 500 : 50));
			target.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat, 0, -1, 0,
					repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
		}
		target.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches row `position` (0-based) of the list, which selects it as the finger's tap does (spoken,
	 * a placeholder row loaded as it is read), then clicks it; false when there is none.
	 */
	public static boolean tap(AbsListView list, int position) {
		if (list == null || list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount()) {
			return false;
		}
		if (list instanceof CommonListView) {
			((CommonListView) list).select(position, true, true);
		} else {
			list.setSelection(position);
		}
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}
}
