package com.elvator.phonepackage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends one SMS for SMSSender and hands on its "sent" result; keeps the compose screen that waits
 * for the batch, and the unread inbox messages already announced.
 */
final class SmsDispatcher {
	static final String sentAction = "com.elvator.phonepackage.action.SMS_SENT";

	private static SMSSender sender;
	private static SmsCompose compose;
	private static int requestCode = 0;
	private static final Set<Long> unreadSmsKeys = new HashSet<Long>();

	private SmsDispatcher() {
	}

	/**
	 * Each part of a message reports here. Only the last part's success writes the message to the
	 * sent box and moves the batch on; any failure ends the batch and lets compose send again.
	 */
	static final BroadcastReceiver sendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (sender == null) {
				return;
			}
			String number = intent.getStringExtra("number");
			if (getResultCode() == Activity.RESULT_OK) {
				if (intent.getBooleanExtra("last", true)) {
					ContentValues values = new ContentValues();
					values.put("address", number);
					values.put("body", intent.getStringExtra("text"));
					values.put("date", System.currentTimeMillis());
					values.put("read", 1);
					values.put("type", 2);
					context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
					sender.sendTask.run();
				}
			} else {
				SpeakManager.getInstance().speakQueued("给" + number + "的信息发送失败");
				if (compose != null) {
					compose.clearSentFlag();
				}
				sender.stopSelf();
			}
		}
	};

	/**
	 * sendType 0 sends with the default SIM, 1 with SIM 1 and 2 with SIM 2 (the default SIM when
	 * that slot has no subscription).
	 */
	static void sendSms(SMSSender service, String number, String text, int sendType) {
		sender = service;
		SmsManager manager = SmsManager.getDefault();
		if (sendType == 1 || sendType == 2) {
			long subId = querySubId(service, sendType - 1);
			if (subId != -1) {
				manager = SmsManager.getSmsManagerForSubscriptionId((int) subId);
			}
		}
		ArrayList<String> parts = manager.divideMessage(text);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			Intent intent = new Intent(sentAction).setPackage(service.getPackageName());
			intent.putExtra("number", number);
			intent.putExtra("text", text);
			intent.putExtra("last", i == parts.size() - 1);
			sentIntents.add(PendingIntent.getBroadcast(service, requestCode++, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
	}

	/**
	 * The batch is over: the compose screen that waits for it drops its draft and closes.
	 */
	static void notifyComposeReady() {
		if (compose != null) {
			compose.discardDraft();
		}
	}

	static void setCompose(SmsCompose screen) {
		compose = screen;
	}

	/**
	 * True when the inbox holds an unread SMS not seen by an earlier call (or by
	 * loadUnreadSmsKeys); each one is reported once.
	 */
	static boolean isNewUnreadSms(Context context) {
		boolean found = false;
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id" }, "read=0", null, "date desc");
		if (cursor != null) {
			synchronized (unreadSmsKeys) {
				while (cursor.moveToNext()) {
					if (unreadSmsKeys.add(cursor.getLong(0))) {
						found = true;
					}
				}
			}
			cursor.close();
		}
		return found;
	}

	/**
	 * Starts over from the unread SMS now in the inbox: they count as seen, so that only later
	 * ones are announced.
	 */
	static void loadUnreadSmsKeys(Context context) {
		synchronized (unreadSmsKeys) {
			unreadSmsKeys.clear();
		}
		isNewUnreadSms(context);
	}

	/** The subscription id of SIM slot 0 or 1, -1 when the slot has none. */
	static long querySubId(int slot) {
		return querySubId(DeviceInfo.appContext, slot);
	}

	private static long querySubId(Context context, int slot) {
		if (context == null) {
			return -1;
		}
		try {
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
			return info != null ? info.getSubscriptionId() : -1;
		} catch (SecurityException e) {
			return -1;
		}
	}
}
