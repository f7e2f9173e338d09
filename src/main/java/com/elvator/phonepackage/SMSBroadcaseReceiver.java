/*
 * Stores each incoming SMS in the system inbox itself, then passes the stored message's URI to
 * PhoneCallService with command 1024. Class 0 messages are skipped. Messages with the replace flag
 * go to saveMessage, which overwrites the first inbox row with the same address and protocol and
 * otherwise falls back to insertMessage. Both paths build the common columns with buildSmsValues
 * and join multipart bodies in order. Only insertMessage also records a SIM slot, in the column
 * named by MultipSimAdapter.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.elvator.common.DeviceInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
public class SMSBroadcaseReceiver extends BroadcastReceiver {
	/**
	 * Only _id, at index 0, is read from query results.
	 */
	private static final String[] inboxProjection = new String[] { "_id", "address", "protocol", };

	/**
	 * Builds the columns shared by update and insert, with the message marked unread and unseen.
	 */
	private static ContentValues buildSmsValues(SmsMessage sms) {
		ContentValues values = new ContentValues();
		values.put("address", sms.getDisplayOriginatingAddress());

		// "date" is normally the device's receive time. If the device clock reads earlier than
		// this fixed cutoff, the sender timestamp from the message is used instead, while
		// date_sent is always that timestamp.
		GregorianCalendar september = new GregorianCalendar(2011, 8, 18);
		Calendar smsc = new GregorianCalendar();

		long when = System.currentTimeMillis();
		smsc.setTimeInMillis(when);

		if (smsc.before(september)) {
			when = sms.getTimestampMillis();
		}

		values.put("date", when);
		values.put("date_sent", sms.getTimestampMillis());
		values.put("protocol", sms.getProtocolIdentifier());
		values.put("read", 0);
		values.put("seen", 0);

		// The subject column is written only for a non-empty pseudo-subject.
		if (sms.getPseudoSubject().length() > 0) {
			values.put("subject", sms.getPseudoSubject());
		}

		values.put("reply_path_present",

		sms.isReplyPathPresent() ? 1 : 0);
		values.put("service_center",

		sms.getServiceCenterAddress());

		return values;
	}

	private static Uri saveMessage(Context context, SmsMessage[] msgs, int error) {
		SmsMessage sms = msgs[0];
		ContentValues values = buildSmsValues(sms);
		values.put("error_code", error);
		int bodyCnt = msgs.length;
		// Parts are joined in array order and null bodies are skipped. For example, parts "Hel",
		// null and "lo" give "Hello".
		if (bodyCnt == 1) {
			// There is only one part, so grab the body directly.
			values.put("body", normalizeBody(sms.getDisplayMessageBody()));
		} else {
			// Build up the body from the parts.
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < bodyCnt; i++) {
				sms = msgs[i];
				if (sms.getDisplayMessageBody() != null) {
					body.append(sms.getDisplayMessageBody());
				}
			}
			values.put("body", normalizeBody(body.toString()));
		}

		// Replace an existing inbox message with the same address and protocol
		ContentResolver resolver = context.getContentResolver();
		// After the loop, sms refers to the last part, so address and protocol come from it.
		String originatingAddress = sms.getOriginatingAddress();
		int protocolIdentifier = sms.getProtocolIdentifier();
		String selection = "address = ? AND protocol = ?";
		String[] selectionArgs = new String[] { originatingAddress, Integer.toString(protocolIdentifier) };

		Cursor query = resolver.query(Telephony.Sms.Inbox.CONTENT_URI, inboxProjection, selection, selectionArgs, null);

		if (query != null) {
			try {
				// Only the first matching row is updated. The finally block closes the cursor
				// before the URI is returned.
				if (query.moveToFirst()) {
					long rowId = query.getLong(0);
					Uri insertUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, rowId);
					resolver.update(insertUri, values, null, null);
					return insertUri;
				}
			} finally {
				query.close();
			}
		}
		// A null cursor or no match falls through to a normal insert.
		return insertMessage(context, msgs, error);
	}
	
	/**
	 * A null body becomes an empty string, and form feeds become newlines.
	 */
	private static String normalizeBody(String body) {
		return body == null ? "" : body.replace('\f', '\n');
	}

	private static Uri insertMessage(Context context, SmsMessage[] msgs, int error) {
		SmsMessage sms = msgs[0];
		ContentValues values = buildSmsValues(sms);
		values.put("error_code", error);
		int bodyCnt = msgs.length;
		if (bodyCnt == 1) {
			// There is only one part, so grab the body directly.
			values.put("body", normalizeBody(sms.getDisplayMessageBody()));
		} else {
			// Build up the body from the parts.
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < bodyCnt; i++) {
				sms = msgs[i];
				if (sms.getDisplayMessageBody() != null) {
					body.append(sms.getDisplayMessageBody());
				}
			}
			values.put("body", normalizeBody(body.toString()));
		}
		
		MultipSimAdapter sim = MultipSimAdapter.getInstance();
		int subId = sim.getSubId(sms);
		// A subId of -1 means none is known, and the SIM column is not written.
		if (subId != -1) {
			// Map a subscription id onto the SIM slot index 0 or 1
			if (!sim.isMtkDevice() && (subId != 0 && subId != 1 ||
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
				if (subId == sim.getSimId0(context)) {
					subId = 0;
				}
				if (subId == sim.getSimId1(context)) {
					subId = 1;
				}
			}
			values.put(MultipSimAdapter.getInstance().getSms_column_name(), subId);
		}
		DeviceInfo.log("Util_", "-----------------subId:" + subId);
		ContentResolver registry = context.getContentResolver();
		// Returns the new row's URI, or whatever insert returns on failure.
		return registry.insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DeviceInfo.log("Util_", "-----------SMSBroadcaseReceiver onReceive--------------");
		// On one specific device signature, SmsdbObserveService is also started.
		if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceInfo.getDeviceSignature())) {
			context.startService(new Intent(context, SmsdbObserveService.class));
		}
		// The error code defaults to 0 and is stored as error_code in both paths.
		int error = intent.getIntExtra("errorCode", 0);
		SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		String format = intent.getStringExtra("format");
		SmsMessage sms = msgs[0];
		Uri messageUri = null;
		// For class 0, messageUri stays null, so no service is started below.
		if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
			// Class 0 (flash) messages are not stored
		} else {
			if (sms.isReplace()) {
				messageUri = saveMessage(context, msgs, error);
			} else {
				messageUri = insertMessage(context, msgs, error);
			}
		}

		// Hands the stored message to PhoneCallService as a URI string under command 1024.
		if (messageUri != null) {
			Intent startService = new Intent(context, PhoneCallService.class);
			startService.putExtra("Command", 1024);
			startService.putExtra("messageUri", messageUri.toString());
			context.startService(startService);
		}

	}
}
