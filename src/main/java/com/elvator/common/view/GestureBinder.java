package com.elvator.common.view;

import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.gesture.GestureHelper;

/** Makes a helper's view a second touch surface of a gesture list. */
public final class GestureBinder {
	private final CommonGestureListView listView;

	public GestureBinder(CommonGestureListView listView) {
		this.listView = listView;
	}

	public void bind(GestureHelper helper) {
		helper.getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return listView.touchHandler.onTouch(event);
			}
		});
	}
}
