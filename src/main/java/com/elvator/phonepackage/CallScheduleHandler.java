/*
 * Delays a start of PhoneCallService: scheduleCall stores the call details in fields and posts
 * message 0, and handleMessage builds the intent from those fields as they are when the message
 * runs.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class CallScheduleHandler extends Handler
{
	private String phoneNumber;
	private String displayName;
	private int callMode;
	private boolean isCallMode = false;
	
	private Context context;

	CallScheduleHandler(Context context)
	{
		super();
		
		this.context = context;
	}

	public static void cancelPendingCall()
	{
		CustomBroadcastReceiver.checkingCallLog = true;
		
		// Acts on CustomBroadcastReceiver's static handler and runnable; messages already posted
		// to this handler stay queued.
		CustomBroadcastReceiver.handler.removeCallbacks(CustomBroadcastReceiver.callLogChecker);
	}
	
	public void scheduleCall(long delay,boolean isCallMode,String phoneNumber,String displayName,int callMode)
	{
		// Fields are overwritten on each call, so several pending messages all use the latest
		// details.
		this.isCallMode = isCallMode;
		this.phoneNumber = phoneNumber;
		this.displayName = displayName;
		this.callMode = callMode;
		
		this.sendMessageDelayed(this.obtainMessage(0), delay);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 0)
		{
			Intent callIntent = new Intent(context, PhoneCallService.class);
			if(isCallMode)
			{
				callIntent.putExtra("Command", 24);
				callIntent.putExtra("PhoneNumber", phoneNumber);
				callIntent.putExtra("DisplayName", displayName);
				callIntent.putExtra("Mode", callMode);

				PhoneCallHelper.showDialpadInCall(context);
			}
			else
			{
				callIntent.putExtra("Command", 32);
			}
			context.startService(callIntent);
		}
	}
}
