/*
 * Base list screen that routes touch input to three overridable hooks. onCreate attaches listeners
 * for gestures 4 and 3 and a select listener to the inherited gesture list view. Each listener
 * keeps the activity and calls onGestureAction, onCancel or onViewAction on it. All three hooks do
 * nothing here, so a subclass reacts only to the events whose hook it overrides.
 */
package com.elvator.settings.appsmanager;

import android.os.Bundle;
import android.view.MotionEvent;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.common.view.SelectListener;

public abstract class ADMListActivity extends ListTouchFormActivity {

	private SpeakManager manager;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle); // Always call the superclass first.

		manager = SpeakManager.getInstance();
		gestureListView.setGestureListener(4, new GestureActionListener(this));
		gestureListView.setGestureListener(3, new CancelGestureListener(this));
		gestureListView.setSelectListener(new ViewActionTapListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onViewAction() {
		
	}
	
	protected void onGestureAction() {
		
	}
	
	protected void onCancel() {
	}
	
	/**
	 * Gesture 4 handler; it calls the activity's onGestureAction so that subclass overrides take effect.
	 */
	static final class GestureActionListener implements GestureListener
	{
	    final ADMListActivity activity;

	    GestureActionListener(ADMListActivity admlistactivity)
	    {
	        activity = admlistactivity;
	    }

	    @Override
	    public final void onGesture(MotionEvent motionevent, GestureEvent gestureevent)
	    {
	        activity.onGestureAction();
	    }

	}

	/**
	 * Routes gesture 3 to onCancel, which DMAliasEditActivity overrides to return a cancelled
	 * result.
	 */
	static final class CancelGestureListener implements GestureListener {
	    final ADMListActivity activity;

	    CancelGestureListener(ADMListActivity admlistactivity)
	    {
	        activity = admlistactivity;
	    }

	    @Override
	    public final void onGesture(MotionEvent motionevent, GestureEvent gestureevent)
	    {
	        activity.onCancel();
	    }

	}

	/**
	 * Tap handler; it calls the activity's onViewAction so that subclass overrides take effect.
	 */
	static final class ViewActionTapListener implements SelectListener {
	    final ADMListActivity activity;

	    ViewActionTapListener(ADMListActivity admlistactivity)
	    {
	        activity = admlistactivity;
	    }

	    /**
	     * A selection without a tap is ignored; only onTap reaches the activity.
	     */
	    @Override
	    public final void onSelected()
	    {
	    }

	    @Override
	    public final void onTap()
	    {
	        activity.onViewAction();
	    }

	}
}
