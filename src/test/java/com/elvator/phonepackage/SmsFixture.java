package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvator.start.AppTest;
import com.elvator.start.StandIns;
import com.elvator.start.Stores;

import org.junit.Before;
import org.robolectric.shadows.ShadowTelephony;

/** A dual-SIM phone whose message store is SmsProviderStandIn and whose default SMS app is this one. */
public abstract class SmsFixture extends AppTest {
	protected SmsProviderStandIn sms;

	@Before
	public final void startMessages() {
		StandIns.dualSim(app);
		sms = Stores.messages();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
	}

	/** The next service the app started that names its class (speech intents name a package only). */
	protected Intent started() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null && intent.getComponent() == null) {
		}
		return intent;
	}
}
