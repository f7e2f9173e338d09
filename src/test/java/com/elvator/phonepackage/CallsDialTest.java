package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.elvator.start.Finger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class CallsDialTest extends CallsFixture {
	private DirectDialActivity dial(Intent extras) {
		DirectDialActivity screen = open(DirectDialActivity.class, extras);
		screen.findViewById(R.id.bt_ok).performClick();
		return screen;
	}

	/** Opens the SimSelecter the app started, as the system would; the call it places. */
	private Intent callFrom(Intent selecter) {
		Robolectric.buildActivity(SimSelecter.class, selecter).setup();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void thePhoneScreenCallsTheNumberEnteredOnTheDefaultSim() throws Exception {
		assertEquals(DirectDialActivity.class.getName(), app.getPackageManager()
				.getActivityInfo(new ComponentName(app, "com.elvator.phonepackage.PhoneCallActivity"), 0).targetActivity);
		host.settings.put("sim_default", 1); // calls go out on SIM 2
		DirectDialActivity screen = dial(new Intent().putExtra("PhoneNumber", "13900000001"));
		assertEquals(List.of("拨号界面,您已输入号码，13900000001"), heard());
		Intent call = callFrom(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
		assertEquals("89860000000000000002", call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle.class).getId()); // SIM 2's account
		assertEquals("13900000001", DirectDialActivity.lastDialedNumber);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void enterOnAnEmptyFieldOpensTheContactsOnceAndInvokeType1HandsTheNumberToTheSystemDialler() {
		Finger.key(open(DirectDialActivity.class, null), KeyEvent.KEYCODE_ENTER, false);
		Intent contacts = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactList.class.getName(), contacts.getComponent().getClassName());
		assertEquals(2, contacts.getIntExtra("InvokeType", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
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
		Intent call = callFrom(new Intent("com.elvator.phonepackage.action.recallforvoice").setClass(app, SimSelecter.class));
		assertEquals("tel:13900000001", call.getDataString());
	}
}
