package com.elvator.common.gesture;

import android.app.Activity;
import android.widget.Toast;

import com.elvator.common.SpeakManager;

/** Shows and speaks how the gesture list is used. */
public final class GestureHint {
	static final String HINT = "上划下划移动焦点，单指点击选中，右划确认，左划返回，双指长按更多操作";

	private GestureHint() {
	}

	/** hintId 14 is the gesture list's hint, the only one there is. */
	public static void show(Activity activity, int hintId) {
		Toast toast = Toast.makeText(activity, HINT, Toast.LENGTH_LONG);
		toast.show();
		SpeakManager.getInstance().speak(HINT);
	}
}
