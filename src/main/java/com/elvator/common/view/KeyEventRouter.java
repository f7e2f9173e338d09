package com.elvator.common.view;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Offers a key to each handler in turn, then to the view's OnKeyListener; the first to take it wins. */
public final class KeyEventRouter {
	public interface EventHandler {
		boolean onKeyDown(View view, int keyCode, KeyEvent event);

		boolean onKeyUp(View view, int keyCode, KeyEvent event);
	}

	private final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private View.OnKeyListener onKeyListener;

	public void addHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public void setOnKeyListener(View.OnKeyListener listener) {
		onKeyListener = listener;
	}

	public boolean dispatchKeyDown(View view, int keyCode, KeyEvent event) {
		for (EventHandler h : handlers) {
			if (h.onKeyDown(view, keyCode, event)) {
				return true;
			}
		}
		return onKeyListener != null && onKeyListener.onKey(view, keyCode, event);
	}

	public boolean dispatchKeyUp(View view, int keyCode, KeyEvent event) {
		for (EventHandler h : handlers) {
			if (h.onKeyUp(view, keyCode, event)) {
				return true;
			}
		}
		return onKeyListener != null && onKeyListener.onKey(view, keyCode, event);
	}
}
