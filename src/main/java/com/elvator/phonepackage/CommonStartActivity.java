/*
 * Base activity for the phone screens: on first creation it sets up shared device, settings and
 * speech state, binds the speak service and starts the call service if it is absent. It then
 * builds the update dialog helper and starts the SMS observer service. Back finishes the activity
 * at level 1 and otherwise steps one level back, and onActivityResult starts the update download
 * when request 1000 returns OK.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.common.AppUpdateChecker;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;

public class CommonStartActivity extends ListTouchFormActivity {
	private AppUpdateChecker updateChecker;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				// updateChecker is assigned in onCreate, which runs before any activity result
				// arrives.
				updateChecker.startDownload();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(level == 1){
			finish();
		}else{
			goBack(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The one-time setup is guarded by the flag that markCallActive sets, so activities
		// created later skip it.
		if(!CallServiceManager.getInstance().isCallActive()){
			DeviceInfo.attachActivity(this);
			DeviceInfo.attachContext(this);
			SettingsStore.setFilePath(getFilesDir().getAbsolutePath() + "/config.data");
	        SpeakManager.getInstance().initAccessibility(this);
	        CallServiceManager.getInstance().markCallActive();
		}
		
		// The speak service is bound only when both this package and com.elvator.phoneapp are
		// installed.
		if(DeviceInfo.isPackageInstalled(this, getPackageName()) && DeviceInfo.isPackageInstalled(this, "com.elvator.phoneapp")){
			bindService(SpeakManager.newServiceIntent(), 
	    			CallServiceManager.speakConnection, Context.BIND_AUTO_CREATE);
		}
		
		
		if (CallServiceManager.getInstance().getCallService() == null ){	
	        Intent tempIntent = new Intent();
	        tempIntent.setClass(this, PhoneCallService.class);
	        startService(tempIntent);
		}  
        
        updateChecker = PhoneCallHelper.buildAppDialog(this);        
        
        MultipSimAdapter.getInstance().checkAdapter(this);
        
        startService(new Intent(this, SmsdbObserveService.class));
	}

	@Override
	protected void onDestroy() {
	    // unbindService throws when the connection was never bound, as when the install check
	    // failed, so the exception is swallowed.
	    try{
	      unbindService(CallServiceManager.speakConnection);
	    }
	    catch(Exception e){
	    }
	    super.onDestroy();
	}
}
