package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallsDialTest extends CallsFixture {
	private DirectDialActivity dial(Intent extras) {
		DirectDialActivity screen = open(DirectDialActivity.class, extras);
		screen.findViewById(R.id.bt_ok).performClick();
		return screen;
	}

	@Test
	public void thePhoneScreenCallsTheNumberEntered() throws Exception {
		assertEquals(DirectDialActivity.class.getName(), app.getPackageManager()
				.getActivityInfo(new ComponentName(app, "com.elvator.phonepackage.PhoneCallActivity"), 0).targetActivity);
		DirectDialActivity screen = dial(new Intent().putExtra("PhoneNumber", "13900000001"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		assertEquals("13900000001", DirectDialActivity.lastDialedNumber);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyFieldOpensTheContactsAndInvokeType1HandsTheNumberToTheSystemDialler() {
		dial(null);
		Intent contacts = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactList.class.getName(), contacts.getComponent().getClassName());
		assertEquals(2, contacts.getIntExtra("InvokeType", 0));
		dial(new Intent().putExtra("InvokeType", 1).putExtra("PhoneNumber", "10086"));
		Intent dialler = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dialler.getAction());
		assertEquals("tel:10086", dialler.getDataString());
	}

	@Test
	public void redialCallsTheNumberLastDialledAfterTheSpeechServiceConnects() {
		calls.add("+8613900000001", Calls.OUTGOING_TYPE, 10, 5);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13900000001"));
		callService();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(SimSelecter.class, new Intent("com.elvator.phonepackage.action.recallforvoice").setClass(app, SimSelecter.class)).setup();
		assertEquals("tel:13900000001", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
