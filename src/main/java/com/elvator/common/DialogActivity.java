package com.elvator.common;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;

/**
 * Asks to confirm the text of extra "PromptString": 确定 (or a right swipe) returns RESULT_OK,
 * 取消, back or a left swipe RESULT_CANCELED.
 */
public class DialogActivity extends ListTouchFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String prompt = getIntent().getStringExtra("PromptString");
		ItemSpec spec = new ItemSpec(null, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishWith(position == 0);
			}
		}, new Callback() {
			@Override
			public void onTriggered() {
				items.clear();
				items.add(new MenuItem(0, "确定"));
				items.add(new MenuItem(1, "取消"));
			}
		}, null);
		spec.setLabels(prompt, prompt + "，右划确定，左划取消");
		pushLevel(this, spec);
		if (gestureListView != null) {
			gestureListView.setGestureListener(4, new GestureListener() {
				@Override
				public void onGesture(MotionEvent event, GestureEvent gesture) {
					finishWith(true);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	private void finishWith(boolean ok) {
		setResult(ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
