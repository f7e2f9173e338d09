package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvator.start.AppTest;
import com.elvator.start.Radio;
import com.elvator.start.StandIns;
import com.elvator.start.Stores;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A dual-SIM phone whose call log is CallLogStandIn, with an empty blacklist. */
@Config(shadows = { Radio.Telephony.class, Radio.Telecom.class })
public abstract class CallsFixture extends AppTest {
	protected CallLogStandIn calls;
	/** The phone's radio, as in the start: it ends a call for TelecomManager.endCall and logs an ended call. */
	protected Radio radio;

	@Before
	public final void startCalls() {
		StandIns.dualSim(app);
		host.settings.put("sim_default", 0); // the user has made SIM 1 the card to call with
		calls = Stores.callLog();
		radio = new Radio(app, System.out);
		ReflectionHelpers.setStaticField(BlacklistDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(BlacklistDatabase.class, "writableDb", null);
		// a new phone: no call service, no call seen yet
		ReflectionHelpers.setStaticField(CallServiceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(CustomBroadcastReceiver.class, "handler", null);
		ReflectionHelpers.setStaticField(CustomBroadcastReceiver.class, "lastCallState", null);
		ReflectionHelpers.setStaticField(CustomBroadcastReceiver.class, "incomingAnnounced", false);
		ReflectionHelpers.setStaticField(CustomBroadcastReceiver.class, "lastCallDate", 0L);
		ReflectionHelpers.setStaticField(CustomBroadcastReceiver.class, "reportText", null);
		ReflectionHelpers.setStaticField(PhoneCallHelper.class, "lastEndCallTime", 0L);
		PhoneCallService.listenerA = PhoneCallService.listenerB = null;
		CustomBroadcastReceiver.callInProgress = false;
		PhoneCallService.maskViews.clear();
	}

	/** The phone's call state (TelephonyManager.EXTRA_STATE_*), as the phone reports it: to its listeners, then the broadcast. */
	protected void phoneState(String state, String number) {
		radio.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** The call service as the system runs it, with the app's input method as the default one. */
	protected PhoneCallService callService() {
		Settings.Secure.putString(app.getContentResolver(), "default_input_method", "com.elvator.inputmethod/.DMInputMethod");
		return Robolectric.buildService(PhoneCallService.class).create().get();
	}

	/** The services started since the last call that name this app's class or carry the action. */
	protected List<Intent> startedServices(String classOrAction) {
		List<Intent> found = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (classOrAction.equals(intent.getAction())
					|| intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
				found.add(intent);
			}
		}
		return found;
	}
}
