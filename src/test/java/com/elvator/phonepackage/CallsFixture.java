package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.elvator.start.AppTest;
import com.elvator.start.StandIns;
import com.elvator.start.Stores;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A dual-SIM phone whose call log is CallLogStandIn, with an empty blacklist. */
@Config(shadows = CallsFixture.Telecom.class)
public abstract class CallsFixture extends AppTest {
	protected CallLogStandIn calls;

	@Before
	public final void startCalls() {
		StandIns.dualSim(app);
		host.settings.put("sim_default", 0); // the user has made SIM 1 the card to call with
		calls = Stores.callLog();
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

	/**
	 * The phone's telecom service ends the call there is (Robolectric's never ends one): the phone's
	 * call state goes idle, which the phone reports to the registered listeners.
	 */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		@Override
		@Implementation
		public boolean endCall() {
			TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
			if (phone.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				return false;
			}
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE));
			return true;
		}
	}

	/** The phone's call state, as the phone reports it to the listeners registered with it. */
	protected void phoneState(int state, String number) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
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
