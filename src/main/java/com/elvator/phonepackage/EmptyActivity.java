/*
 * A short-lived activity that, after a brief delay, either toggles the speakerphone or brings up
 * the in-call dial pad, and then finishes itself. start toggles the speaker directly for two
 * signatures when startFor is true; otherwise it launches this activity with a START_FOR extra.
 * onResume schedules the single action on the shared handler. The static running flag is set in
 * onCreate and cleared in onDestroy, and isRunning exposes it.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.elvator.common.DeviceInfo;
import com.elvator.common.TouchFormActivity;

public class EmptyActivity extends TouchFormActivity
{
	static Handler uiHandler = new Handler();
	
	public static boolean useNewTaskFlags = false;
	
	private static boolean running = false;
	
	/**
	 * Set from the START_FOR extra in onCreate; it defaults to true when the extra is absent.
	 */
	boolean startedFor;
	
	/**
	 * Per-instance guard, so a second resume of the same activity does not schedule the action
	 * again.
	 */
	private boolean launchScheduled = false;
	
	public static void start(Context ctx, boolean startFor)
	{
		String deviceId = DeviceInfo.getDeviceSignature();
		if (startFor && ("ZTE_ZTE C2016_P852A01".equals(deviceId) || "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(deviceId))) //直接修改扬声器状态
		{
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
			PhoneCallHelper.setSpeakerphoneOn(ctx, !isSpeakerphoneOn, false);
		}
		else
		{
			Intent intent = new Intent(ctx, EmptyActivity.class);
			
			// Adding the task-on-home flag needs all four conditions; otherwise only NEW_TASK is
			// set, which Android requires when starting an activity from a non-activity context.
			if (useNewTaskFlags
					&& Build.VERSION.SDK_INT >= 11
					&& !"samsung_SM-G1600_eliteltezc".equals(DeviceInfo.getDeviceSignature())
					&& !DeviceInfo.isMultiTaskDisabled())
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			}
			else
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			intent.putExtra("START_FOR", startFor);
			
			ctx.startActivity(intent);
		}
	}
	
	public static boolean isRunning()
	{
		return running;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = true;
		Intent intent = getIntent();
		startedFor = intent.getBooleanExtra("START_FOR", true);
	}
	
	@Override
	protected void onDestroy() {
		running = false;
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (!launchScheduled)
		{
			final String deviceId = DeviceInfo.getDeviceSignature();
			
			launchScheduled = true;
			
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					if(startedFor)
					{
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
						PhoneCallHelper.setSpeakerphoneOn(EmptyActivity.this, !isSpeakerphoneOn, false);
					}
					else 
					{
						// With startedFor false, only the listed signatures and standard devices
						// get the in-call screen and dial pad; every other device just finishes.
						if ("samsung_SM-A7100_a7xltezc".equals(deviceId) //三星A7
	    							|| "samsung_SM-G9350_hero2qltezc".equals(deviceId)
	    							|| "samsung_SM-C5000_c5pltezc".equals(deviceId) //三星C5
	    							|| "YuLong_Coolpad 8675-A_Coolpad8675-A".equals(deviceId)
	    							|| DeviceInfo.isStandardDevice())
	    				{
	    					PhoneCallHelper.showInCallScreen();
	    					PhoneCallHelper.showDialpadInCall(context); //切换到拨号界面
	    					
	    					// The extra scheduled call after 1000 ms applies only to this one
	    					// signature running API 26.
	    					if("samsung_SM-G9350_hero2qltezc".equals(deviceId)) {
		    					if(Build.VERSION.SDK_INT == 26) {
		    						CustomBroadcastReceiver.handler.scheduleCall(1000L, true, "", "", 2);
		    					}
	    					}
	    				}	    					
					}
					
					// The activity finishes after either branch, so it never stays visible past
					// the delayed action.
					finish();
				}
			}, "ElvaTor_DM2018_msm8909".equals(deviceId) ? 750 : 500);
		}
	}
	
}
