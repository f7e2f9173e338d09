package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.StandIns;

import org.junit.Before;
import org.robolectric.shadows.ShadowTelephony;

/** A dual-SIM phone whose message store is SmsProviderStandIn and whose default SMS app is this one. */
public abstract class SmsFixture extends AppTest {
	protected SmsProviderStandIn sms;

	@Before
	public final void startMessages() {
		StandIns.dualSim(app);
		sms = SmsProviderStandIn.install();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
	}

	/** Moves the focus to the row, which reads it out as the user hears it, and taps it. */
	protected static void pick(ListTouchFormActivity screen, int position) {
		list(screen).select(position, true, false);
		Finger.tap(list(screen), position);
	}

	/** The next service the app started that names its class (speech intents name a package only). */
	protected Intent started() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null && intent.getComponent() == null) {
		}
		return intent;
	}

	/** Taps the menu row with the string id; fails when the menu has none. */
	protected static void tapMenu(ListTouchFormActivity screen, int id) {
		for (int i = 0; i < screen.items.size(); i++) {
			ListItem item = screen.items.get(i);
			if (item instanceof MenuItem && ((MenuItem) item).position == id) {
				Finger.tap(list(screen), i);
				return;
			}
		}
		throw new AssertionError("no row " + screen.getString(id));
	}

	/** The screen's last started activity, answered with the result code. */
	protected static Intent answer(android.app.Activity screen, int resultCode) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}
}
