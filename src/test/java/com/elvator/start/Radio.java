package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's radio for `./start`: calls and SMS. A PHONE_STATE broadcast sets the call state, which
 * only the call-state listeners of its subscription hear (and those of no subscription, the phone's
 * whole state), also when they start listening; NEW_OUTGOING_CALL places a call (OFFHOOK), as an
 * app's ACTION_CALL does on the SIM of its phone account; a call that goes IDLE is written to the call log;
 * TelecomManager.endCall ends the call. An SMS arrives as 3GPP SMS-DELIVER pdus, and each one the
 * app sends is confirmed: its sent PendingIntents fire with RESULT_OK.
 */
public final class Radio {
	/** The phone's radio, for TelecomManager. */
	static Radio phone;

	private final Application app;
	private final PrintStream out;
	/** The call in progress, or null. */
	private Call call;

	private static final class Call {
		String number;
		int subscription;
		boolean outgoing;
		long date = System.currentTimeMillis();
		long offhook = -1; // SystemClock.elapsedRealtime() when it went OFFHOOK
	}

	public Radio(Application app, PrintStream out) {
		this.app = app;
		this.out = out;
		phone = this;
	}

	/** A listener that starts listening hears the state of its own subscription's call. */
	@Implements(TelephonyManager.class)
	public static class Telephony extends ShadowTelephonyManager {
		@Override
		protected void initListener(PhoneStateListener listener, int flags) {
			super.initListener(listener, flags & ~PhoneStateListener.LISTEN_CALL_STATE);
			if ((flags & PhoneStateListener.LISTEN_CALL_STATE) != 0) {
				boolean hears = phone != null && phone.call != null && hears(listener, phone.call.subscription);
				listener.onCallStateChanged(hears ? getCallState() : TelephonyManager.CALL_STATE_IDLE, hears ? phone.call.number : "");
			}
		}
	}

	/**
	 * Whether the listener hears calls of the subscription: one of that subscription, or of none
	 * (the phone's whole state), as for an app of target SDK 22.
	 */
	private static boolean hears(PhoneStateListener listener, int subscription) {
		Integer heard = ReflectionHelpers.getField(listener, "mSubId");
		return heard == null || heard == SubscriptionManager.DEFAULT_SUBSCRIPTION_ID || heard == subscription;
	}

	/** TelecomManager.endCall (API 28+) ends the call in progress: it goes IDLE. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		@Override
		@Implementation(minSdk = Build.VERSION_CODES.P)
		public boolean endCall() {
			if (phone == null || phone.call == null) {
				return false;
			}
			new Handler(Looper.getMainLooper()).post(() -> phone.state(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)));
			return true;
		}
	}

	/** Sends a broadcast; the phone's own (PHONE_STATE, NEW_OUTGOING_CALL) change its calls first. */
	public void broadcast(Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			state(intent);
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			String number = text(intent, Intent.EXTRA_PHONE_NUMBER);
			call = new Call();
			call.number = number;
			call.subscription = intent.getIntExtra("subscription", SubscriptionManager.getDefaultVoiceSubscriptionId());
			call.outgoing = true;
			app.sendOrderedBroadcast(intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
			state(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
					.putExtra("subscription", call.subscription));
		} else {
			app.sendBroadcast(intent);
		}
	}

	/** The phone places the call an app asked for (ACTION_CALL): on the SIM of its phone account, else the default voice SIM. */
	void call(Intent intent) {
		PhoneAccountHandle account = intent.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle.class);
		int subscription = SubscriptionManager.getDefaultVoiceSubscriptionId();
		for (SubscriptionInfo sim : app.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList()) {
			subscription = account != null && sim.getIccId().equals(account.getId()) ? sim.getSubscriptionId() : subscription;
		}
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, intent.getData().getSchemeSpecificPart())
				.putExtra("subscription", subscription));
	}

	/** A call state: the phone's state changes, the call is logged when it ends, listeners hear it, then the broadcast. */
	private void state(Intent intent) {
		String name = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		int state = TelephonyManager.EXTRA_STATE_RINGING.equals(name) ? TelephonyManager.CALL_STATE_RINGING
				: TelephonyManager.EXTRA_STATE_OFFHOOK.equals(name) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
		String number = text(intent, TelephonyManager.EXTRA_INCOMING_NUMBER);
		number = number != null ? number : call != null ? call.number : ""; // a hidden number is ""
		int subscription = intent.getIntExtra("subscription", call != null ? call.subscription : SubscriptionManager.getDefaultVoiceSubscriptionId());
		if (state != TelephonyManager.CALL_STATE_IDLE && call == null) {
			call = new Call();
			call.number = number;
			call.subscription = subscription;
		}
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && call.offhook < 0) {
			call.offhook = SystemClock.elapsedRealtime();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && call != null) {
			log(call);
			call = null;
		}
		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		ReflectionHelpers.setField(telephony, "callState", state);
		shadowOf(app.getSystemService(TelecomManager.class)).setIsInCall(state != TelephonyManager.CALL_STATE_IDLE);
		List<PhoneStateListener> listeners = new ArrayList<>();
		ReflectionHelpers.<Iterable<PhoneStateListener>>callInstanceMethod(telephony, "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE)).forEach(listeners::add);
		for (PhoneStateListener listener : listeners) {
			if (hears(listener, subscription)) {
				listener.onCallStateChanged(state, number);
			}
		}
		app.sendBroadcast(intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** The extra as text (a number typed as a word comes as an int), or null. */
	private static String text(Intent intent, String key) {
		Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
		return value != null ? value.toString() : null;
	}

	/** Writes the ended call to the call log, as the phone does: missed when never answered, with its seconds and SIM. */
	private void log(Call call) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, call.number);
		values.put(Calls.TYPE, call.outgoing ? Calls.OUTGOING_TYPE : call.offhook < 0 ? Calls.MISSED_TYPE : Calls.INCOMING_TYPE);
		values.put(Calls.DATE, call.date);
		values.put(Calls.DURATION, call.offhook < 0 ? 0 : (SystemClock.elapsedRealtime() - call.offhook) / 1000);
		values.put(Calls.NEW, 1);
		values.put(Calls.PHONE_ACCOUNT_ID, String.valueOf(call.subscription));
		app.getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/**
	 * An SMS from FROM arrives on the default SMS SIM: SMS_DELIVER to the default SMS app, then the
	 * ordered SMS_RECEIVED to all.
	 */
	void sms(String from, String text) {
		int subscription = SubscriptionManager.getDefaultSmsSubscriptionId();
		Intent deliver = new Intent(Sms.Intents.SMS_DELIVER_ACTION).setPackage(Sms.getDefaultSmsPackage(app))
				.putExtra("pdus", pdus(from, text)).putExtra("format", "3gpp").putExtra("subscription", subscription)
				.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, subscription);
		Intent received = new Intent(deliver).setAction(Sms.Intents.SMS_RECEIVED_ACTION).setPackage(null);
		shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS); // the sender is the system, which holds it
		app.sendOrderedBroadcast(deliver, Manifest.permission.BROADCAST_SMS, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				app.sendOrderedBroadcast(received, Manifest.permission.RECEIVE_SMS);
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	/** SMS-DELIVER pdus (3GPP TS 23.040) of the text in UCS-2, parts of 67 characters when over 70, stamped now. */
	static Object[] pdus(String from, String text) {
		int parts = text.length() <= 70 ? 1 : (text.length() + 66) / 67;
		ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault());
		int quarters = now.getOffset().getTotalSeconds() / 900;
		String digits = from.replace("+", "");
		Object[] pdus = new Object[parts];
		for (int p = 0; p < parts; p++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(0); // no service centre address
			pdu.write(parts > 1 ? 0x44 : 0x04); // SMS-DELIVER, no more messages; a user data header when in parts
			pdu.write(digits.length());
			pdu.write(from.startsWith("+") ? 0x91 : 0x81);
			for (int i = 0; i < digits.length(); i += 2) {
				pdu.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4 | digits.charAt(i) - '0');
			}
			pdu.write(0); // protocol identifier
			pdu.write(8); // UCS-2
			for (int v : new int[] { now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond() }) {
				pdu.write(bcd(v));
			}
			pdu.write(bcd(Math.abs(quarters)) | (quarters < 0 ? 0x08 : 0));
			byte[] body = text.substring(p * 67, parts == 1 ? text.length() : Math.min(text.length(), p * 67 + 67)).getBytes(StandardCharsets.UTF_16BE);
			byte[] header = parts > 1 ? new byte[] { 5, 0, 3, (byte) text.hashCode(), (byte) parts, (byte) (p + 1) } : new byte[0];
			pdu.write(header.length + body.length);
			pdu.writeBytes(header);
			pdu.writeBytes(body);
			pdus[p] = pdu.toByteArray();
		}
		return pdus;
	}

	/** Two decimal digits, the lower one in the upper half-byte. */
	private static int bcd(int v) {
		return v % 10 << 4 | v / 10;
	}

	/** The radio sends each SMS the app handed to an SmsManager and confirms each part; whether there was one. */
	boolean confirmSent() throws PendingIntent.CanceledException {
		boolean sent = false;
		List<SmsManager> managers = new ArrayList<>(List.of(SmsManager.getDefault()));
		for (SubscriptionInfo sim : app.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList()) {
			managers.add(SmsManager.getSmsManagerForSubscriptionId(sim.getSubscriptionId()));
		}
		for (SmsManager manager : managers) {
			ShadowSmsManager radio = shadowOf(manager);
			ShadowSmsManager.TextMultipartParams parts = radio.getLastSentMultipartTextMessageParams();
			ShadowSmsManager.TextSmsParams one = radio.getLastSentTextMessageParams();
			radio.clearLastSentMultipartTextMessageParams();
			radio.clearLastSentTextMessageParams();
			if (parts != null) {
				out.println("sms sent to " + parts.getDestinationAddress() + ": " + String.join("", parts.getParts()));
				for (PendingIntent sentIntent : parts.getSentIntents() != null ? parts.getSentIntents() : List.<PendingIntent>of()) {
					sentIntent.send(app, Activity.RESULT_OK, null);
				}
			}
			if (one != null) {
				out.println("sms sent to " + one.getDestinationAddress() + ": " + one.getText());
				if (one.getSentIntent() != null) {
					one.getSentIntent().send(app, Activity.RESULT_OK, null);
				}
			}
			sent |= parts != null || one != null;
		}
		return sent;
	}
}
