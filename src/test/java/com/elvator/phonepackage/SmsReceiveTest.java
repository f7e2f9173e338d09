package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SmsReceiveTest extends SmsFixture {
	/** An SMS_DELIVER broadcast of one GSM deliver PDU in UCS-2 (dcs 0x08; 0x18 makes it a flash message). */
	static Intent deliver(String from, String text, int dcs, int subId) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(dcs);
		pdu.writeBytes(new byte[] { 0x42, 0x30, 0x60, 0x21, 0x43, 0x00, 0x23 });
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.writeBytes(ud);
		return new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { pdu.toByteArray() })
				.putExtra("format", "3gpp")
				.putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", subId);
	}

	@Test
	public void deliveredSmsIsStoredAndHandedToTheNotification() {
		new SMSBroadcaseReceiver().onReceive(app, deliver("13900000001", "下午开会", 0x08, 2));
		Cursor row = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "body", "read" }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("13900000001", row.getString(1));
		assertEquals("下午开会", row.getString(2));
		assertEquals(0, row.getInt(3));
		Intent notify = started();
		assertEquals(PhoneCallService.class.getName(), notify.getComponent().getClassName());
		assertEquals(1024, notify.getIntExtra("Command", 0));
		assertEquals("content://sms/" + row.getLong(0), notify.getStringExtra("messageUri"));
		row.close();

		new SMSBroadcaseReceiver().onReceive(app, deliver("13900000001", "闪信", 0x18, 2));
		assertNull(started());
	}

	@Test
	public void newUnreadSmsIsAnnouncedOnceAndItsCodeKept() {
		Settings.System.putInt(app.getContentResolver(), "SmspromptEnabled", 1);
		sms.add(1, "13900000001", "早先的", 1000, false);
		Robolectric.buildService(SmsdbObserveService.class).create();
		heard();
		sms.add(1, "13900000002", "您的验证码是482913，5分钟内有效", 2000, false);
		assertTrue(heard().contains("[n1]来自13900000002的短信：您的验证码是482913，5分钟内有效"));
		assertEquals("482913", Settings.System.getString(app.getContentResolver(), "dm_verification_code"));
		app.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(heard().toString().contains("来自"));
	}

	@Test
	public void smsFromABlockedSenderIsDeleted() {
		BlacklistDatabase.getInstance(app).insertWithName("13900000003", null, 1);
		Robolectric.buildService(SmsdbObserveService.class).create();
		sms.add(1, "+8613900000003", "推销", 2000, false);
		shadowOf(Looper.getMainLooper()).idle();
		Cursor rest = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(0, rest.getCount());
		rest.close();
	}
}
