/*
 * Foreground service that starts sending an SMS described by its start intent. SmsDispatcher's
 * send-result receiver is registered on create and unregistered on destroy, so it lives as long as
 * the service. invokeType 5 sends to the first selected contact. Any other type sends to the first
 * non-empty number in a semicolon-separated list. The list and the reached index stay in fields
 * shared with the SmsSendNextTask held by sendTask. With no recipient, it speaks a notice, calls
 * notifyComposeReady and stops itself.
 */
package com.elvator.phonepackage;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import com.elvator.common.SpeakManager;

public class SMSSender extends Service {
	private String phoneNumber;
	int invokeType = 0;
	int sendType = 0;
	String[] phoneNumbers;
	int index = 0;
	String smsContent;
	Runnable sendTask = new SmsSendNextTask(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Runs as a foreground service with notification id 1.
		startForeground(1,  new Notification());
		this.registerReceiver(SmsDispatcher.sendResultReceiver,
				new IntentFilter(SmsDispatcher.sentAction));
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(SmsDispatcher.sendResultReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			smsContent = intent.getStringExtra("smsContent");
			sendType = intent.getIntExtra("sendType", 0);
			phoneNumber = intent.getStringExtra("phoneNumber");
			invokeType = intent.getIntExtra("invokeType", 0);

			SpeakManager.getInstance().speakQueued("正在发送");
			Toast.makeText(this, "正在发送...", Toast.LENGTH_SHORT).show();

			if(invokeType == 5) {				
				if(ContactList.selectedContacts.size() > 0) {
					SmsDispatcher.sendSms(this, ContactList.selectedContacts.get(0).phoneNumber, smsContent, sendType);
				} else {
					SpeakManager.getInstance().speak("没有选择联系人");
					SmsDispatcher.notifyComposeReady();
					this.stopSelf();
				}
			} else {
				index = 0;
				// Leading empty entries are skipped. For example, ";;123;456" leaves index at 2
				// and sends to "123".
				phoneNumbers = phoneNumber.split(";");
				while(index < phoneNumbers.length && 
						(phoneNumbers[index] == null || phoneNumbers[index].length() <= 0)) {
					index++;
				}
				if(index < phoneNumbers.length) {
					SmsDispatcher.sendSms(this, phoneNumbers[index], smsContent, sendType);
				} else {
					SpeakManager.getInstance().speakQueued("没有选择联系人");
					SmsDispatcher.notifyComposeReady();
					this.stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
