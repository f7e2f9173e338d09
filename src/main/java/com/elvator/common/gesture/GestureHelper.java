package com.elvator.common.gesture;

import android.app.Activity;
import android.view.View;

/** A view of a screen that takes gestures on behalf of the screen's list (see view.GestureBinder). */
public final class GestureHelper {
	private final View view;

	public GestureHelper(Activity activity, View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
