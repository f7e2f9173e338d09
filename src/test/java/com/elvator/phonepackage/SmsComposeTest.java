package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

public class SmsComposeTest extends SmsFixture {
	private SmsCompose compose(String number, String text) {
		SmsCompose screen = open(SmsCompose.class, new Intent().putExtra("InvokeType", 4).putExtra("PhoneNumber", number));
		assertTrue(screen.smsContentView.hasFocus());
		screen.smsContentView.setText(text);
		screen.findViewById(R.id.bt_ok).performClick();
		return screen;
	}

	/** Runs SMSSender on the intent the screen started; returns the SIM's SmsManager shadow. */
	private SMSSender send(Activity screen) {
		Intent start = started();
		assertEquals(SMSSender.class.getName(), start.getComponent().getClassName());
		SMSSender sender = Robolectric.buildService(SMSSender.class, start).create().get();
		sender.onStartCommand(start, 0, 1);
		return sender;
	}

	/** The system's answer for the last message handed to the SIM's SmsManager. */
	private ShadowSmsManager.TextMultipartParams reply(int subId, int resultCode) {
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(subId)).getLastSentMultipartTextMessageParams();
		List<PendingIntent> intents = sent.getSentIntents();
		Intent result = shadowOf(intents.get(intents.size() - 1)).getSavedIntent();
		app.sendOrderedBroadcast(result, null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	@Test
	public void dualSimPhoneSendsWithTheChosenCardAndKeepsTheSentMessage() {
		SmsCompose screen = compose("13900000001", "到了");
		Intent choice = answer(screen, 2, null);
		assertEquals(SimSelecter.class.getName(), choice.getComponent().getClassName());
		assertEquals(1, choice.getIntExtra("select_for", 0));
		send(screen);
		ShadowSmsManager.TextMultipartParams sent = reply(2, Activity.RESULT_OK);
		assertEquals("13900000001", sent.getDestinationAddress());
		assertEquals(List.of("到了"), sent.getParts());
		assertTrue(heard().contains("信息发送完成"));
		assertTrue(screen.isFinishing());
		Cursor box = app.getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "address", "body" }, null, null, null);
		assertTrue(box.moveToFirst());
		assertEquals("13900000001", box.getString(0));
		assertEquals("到了", box.getString(1));
		box.close();
	}

	@Test
	public void batchSkipsEmptyNumbersAndAFailureStopsItAndAllowsAnotherTry() {
		SmsCompose screen = compose(";;13900000001;13900000002", "通知");
		answer(screen, 1, null);
		SMSSender sender = send(screen);
		assertEquals("13900000001", reply(1, Activity.RESULT_OK).getDestinationAddress());
		assertEquals("13900000002", reply(1, SmsManager.RESULT_ERROR_GENERIC_FAILURE).getDestinationAddress());
		assertTrue(heard().contains("给13900000002的信息发送失败"));
		assertTrue(shadowOf(sender).isStoppedBySelf());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertEquals("需要将信息存为草稿吗？", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("PromptString"));
	}

	@Test
	public void declinedSmsRoleClosesTheScreen() {
		org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		SmsCompose screen = open(SmsCompose.class, null);
		answer(screen, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void smstoFromAnotherAppShowsTheNumberDecoded() {
		Intent sendto = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:%2B8613900000001")).setClass(app, SmsCompose.class);
		SmsCompose screen = Robolectric.buildActivity(SmsCompose.class, sendto).setup().get();
		assertEquals("+8613900000001", screen.phoneNumberView.getText().toString());
		assertTrue(screen.smsContentView.hasFocus());
	}
}
