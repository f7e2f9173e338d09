package com.elvator.settings.appsmanager;

import android.os.Bundle;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;

/**
 * Base list screen: gesture 4 calls onGestureAction, gesture 3 calls onCancel, and a tap calls
 * onViewAction.
 */
public abstract class ADMListActivity extends ListTouchFormActivity {

	private SpeakManager manager;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle); // Always call the superclass first.

		manager = SpeakManager.getInstance2();
		gestureListView.setGestureListener(4, new ADMListActivity$1(this));
		gestureListView.setGestureListener(3, new ADMListActivity$2(this));
		gestureListView.setSelectListener(new ADMListActivity$3(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected static void onViewAction() {
		
	}
	
	protected static void onGestureAction() {
		
	}
	
	/**
	 * Does nothing by default; subclasses override it to react to gesture 3.
	 */
	protected void onCancel() {
	}
	
}
