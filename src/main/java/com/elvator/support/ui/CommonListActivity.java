/*
 * Hosts a stack of list forms: each CommonListController is wrapped in a FormListHandler and
 * pushed as a level, and the frame at level - 1 is the visible one that gets back presses and
 * gestures. At creation it sets the process-wide cursor mode and registers with SpeakManager.
 * Unless AppConfig.updateLogFlag() is set, it also binds the external speak service, whose proxy
 * is kept in a static field shared by all instances. onDestroy unbinds under the same flag, so the
 * two checks must stay in step.
 */
package com.elvator.support.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.CursorMovementMode;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SettingsReloadListener;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.GestureListener;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.support.AppConfig;
import com.elvator.support.ViewIds;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;

public class CommonListActivity extends ListTouchFormActivity implements SettingsReloadListener {
	
	public final void openForm(CommonListController form) {
		// Pushes a new level on top; through the FormListHandler, the controller then receives
		// clicks and callbacks for that level.
		super.pushLevel(this, new FormListHandler(form));
	}
	
	@Override
	/** 将onActivityResult回调分发给所有层级的表单 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Frames are visited in list order and every FormListHandler gets the result, not only the
		// top one; other ItemSpec frames are skipped.
		for(ItemSpec e : stackFrames) {
			if (e instanceof FormListHandler) {
				FormListHandler sf = (FormListHandler) e;
				sf.dispatchActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
    @Override
	public void onBackPressed() {
    	if (level == 1) {	// the root level
    		super.onBackPressed();
    		return;
    	}
    	
    	// At level 0 there is no frame, so the dirty check below is skipped and goBack runs
    	// directly.
    	ItemSpec is = level > 0 ? stackFrames.get(level - 1) : null;
    	FormListHandler flh = is instanceof FormListHandler ? (FormListHandler)is : null; 
    	// Only a dirty top form asks for confirmation; goBack runs only if the user confirms,
    	// otherwise the level stays.
    	if(null != flh && flh.isDirty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, "您尚未保存所做的修改，确定不做保存直接返回吗？");
            confirmDialog.setTitle(flh.getForm().getTitle());
            confirmDialog.setResultListener(new ResultListener() {
    			public void onResult(boolean sth) {
    				if(sth) goBack(CommonListActivity.this);
    			}
    		});
            confirmDialog.show();
    	} else
    		goBack(this);
	}

    public static ISpeakService speakService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set once per process: cursor movement mode is enabled only when the
		// com.elvator.phoneapp package is not installed.
		if(!CursorMovementMode.isInstanceCreated()) {
			boolean filed = false;
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo("com.elvator.phoneapp", PackageManager.GET_META_DATA);
				filed = true;
				packageInfo.packageName = packageInfo.packageName;
			} catch (PackageManager.NameNotFoundException localException) {}
			CursorMovementMode.getInstance().setEnabled(!filed);
		}
		
		super.onCreate(savedInstanceState);
		DeviceInfo.attachActivity(this);
		DeviceInfo.attachContext(this);
		SpeakManager.getInstance().setListener(this);
		// When the flag is set, binding is skipped and emptyPromptText is cleared instead.
		if(!AppConfig.updateLogFlag()) {
            Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
			serviceIntent.setPackage("com.elvator.phoneapp");
			this.bindService(serviceIntent, speakConnection, Context.BIND_AUTO_CREATE);
        } else {
            emptyPromptText = null;
        }
        if (gestureListView != null) {
            gestureListView.setGestureListener(4, new GestureListener() {
				public void onGesture(MotionEvent me, GestureEvent ge) {
					// Assumes at least one level has been pushed; the gesture goes to the top
					// form's onGesture.
					ItemSpec currentFrame = stackFrames.get(level - 1);
					if (currentFrame != null && currentFrame instanceof FormListHandler) {
						((FormListHandler)currentFrame).dispatchGesture();
					}
				}
			});
        }

		View navBar = findViewById(ViewIds.navBar);
		// Gesture binding needs both the navigation bar view and the gesture list view; if either
		// is missing, it is skipped.
		if (navBar != null && gestureListView != null) {
			GestureHelper helper = new GestureHelper(this, navBar);
			new com.elvator.common.view.GestureBinder(gestureListView).bind(helper);
		}
    }
    
    ServiceConnection speakConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Stored statically so every instance shares it; SpeakManager gets the proxy with this
			// activity and connection, then the onSpeakServiceReady hook runs.
			CommonListActivity.speakService = ISpeakService.Stub.asInterface(iBinder);
			SpeakManager.getInstance().onServiceAttached(CommonListActivity.speakService, CommonListActivity.this, speakConnection);
			CommonListActivity.onSpeakServiceReady();
        }

		public final void onServiceDisconnected(ComponentName componentName) {
			CommonListActivity.speakService = null;
			// speakService was just cleared, so SpeakManager is handed a null service.
			SpeakManager.getInstance().onServiceAttached(speakService, CommonListActivity.this, speakConnection);
        }
    };
    
	public static void onSpeakServiceReady() {
	}

	/** Settings such as the serial-number prompt change how rows are read: redraw them. */
	@Override
	public void onSettingsReloaded() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    protected void onDestroy() {
        // Mirrors the bind condition in onCreate, so unbind runs only when a bind was requested.
        if(!AppConfig.updateLogFlag()) {
            unbindService(speakConnection);
        }
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
	        stackFrames.get(level - 1);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	public final void navigateBack() {
		// Unlike onBackPressed, this never checks for unsaved changes: the root level finishes the
		// activity and deeper levels go back one level directly.
		if (level == 1) {
			finish();
		} else {
			super.goBack(this);
		}
	}

}
