package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

public class CallsIncomingTest extends CallsFixture {
	private void state(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state)
				.putExtra("incoming_number", number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A one-finger stroke of (dx, dy) px over the overlay. */
	static void stroke(FrameLayout mask, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, x + dx * i / 5, y + dy * i / 5, 0);
			mask.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRingingCallIsAnnouncedAndTheOverlayRepeatsAndAnswersIt() {
		PhoneCallService service = callService();
		ByteArrayOutputStream actions = new ByteArrayOutputStream();
		host.out = new PrintStream(actions, true);
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		startedServices("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent mask = startedServices(PhoneCallService.class.getName()).get(0);
		assertEquals(1, mask.getIntExtra("Mode", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent announce = startedServices("com.elvator.dmvoice.incomingcall").get(0);
		assertEquals("the area of the number comes before it", "[n1]新疆乌鲁木齐市13900000001来电", announce.getStringExtra("reportStr"));
		service.onStartCommand(mask, 0, 2);
		assertEquals(1, PhoneCallService.maskViews.size());
		heard();
		stroke(PhoneCallService.maskViews.getFirst(), 100, 300, 0, 0);
		assertTrue(heard().contains("[n1]新疆乌鲁木齐市13900000001来电"));
		stroke(PhoneCallService.maskViews.getFirst(), 50, 300, 200, 0);
		assertTrue(actions.toString().contains("requestAction 3"));
		assertTrue(PhoneCallService.maskViews.isEmpty());
	}

	@Test
	public void aGestureAnswersAndTheEndedCallsDurationIsSpoken() {
		callService();
		ByteArrayOutputStream actions = new ByteArrayOutputStream();
		host.out = new PrintStream(actions, true);
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		app.sendBroadcast(new Intent("com.elvator.action.special_gesture").putExtra("GestureId", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(actions.toString().contains("requestAction 3"));
		state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		calls.add("13900000001", Calls.INCOMING_TYPE, 0, 65);
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(heard().contains("通话时长[n2]1分5秒"));
	}

	@Test
	public void volumeUpRepeatsOnlyARingingCaller() {
		PhoneCallService service = callService();
		Intent volumeUp = new Intent("com.elvator.action.volumeup_pressed");
		for (String number : new String[] {"13900000001", null}) { // ringing, then ended: nothing to repeat
			state(number == null ? TelephonyManager.EXTRA_STATE_IDLE : TelephonyManager.EXTRA_STATE_RINGING, number);
			heard();
			startedServices("");
			app.sendBroadcast(volumeUp);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent command : startedServices(PhoneCallService.class.getName())) {
				service.onStartCommand(command, 0, 2);
			}
			assertEquals(number == null ? List.of() : List.of("[n1]新疆乌鲁木齐市13900000001来电"), heard());
		}
	}

	@Test
	public void onlyARingingCallIsAnnouncedAndOnlyOnce() {
		callService();
		startedServices("");
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		state(TelephonyManager.EXTRA_STATE_OFFHOOK, null); // answered at once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(List.of(), startedServices("com.elvator.dmvoice.incomingcall"));
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000002");
		state(TelephonyManager.EXTRA_STATE_IDLE, null); // rejected at once
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		List<Intent> announced = startedServices("com.elvator.dmvoice.incomingcall");
		assertEquals(1, announced.size());
		assertTrue(announced.get(0).getStringExtra("reportStr").contains("13900000003"));
	}

	@Test
	public void aNumberThatComesWithASecondRingingIsAnnounced() {
		callService();
		startedServices("");
		state(TelephonyManager.EXTRA_STATE_RINGING, null);
		state(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("[n1]新疆乌鲁木齐市13900000001来电",
				startedServices("com.elvator.dmvoice.incomingcall").get(0).getStringExtra("reportStr"));
	}

	@Test
	public void aHiddenNumberIsAnnouncedAsUnknown() {
		callService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the service registers its call-state listeners
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
		startedServices("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(startedServices("com.elvator.dmvoice.incomingcall").get(0).getStringExtra("reportStr").endsWith("来电,[n1]未知"));
	}

	@Test
	public void theSpeechHostsRejectCommandEndsTheRingingCall() {
		PhoneCallService service = callService();
		Intent reject = new Intent("com.elvator.phonepackage.PhoneCallService").setPackage(app.getPackageName()).putExtra("Command", 0x200);
		ServiceInfo info = app.getPackageManager().resolveService(reject, 0).serviceInfo;
		assertEquals(PhoneCallService.class.getName(), info.name);
		assertTrue(info.exported);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		heard();
		service.onStartCommand(reject, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, app.getSystemService(TelephonyManager.class).getCallState());
		assertFalse(heard().contains("请触摸到接听键后左划拒绝或者按提示音操作"));
		ReflectionHelpers.setStaticField(PhoneCallHelper.class, "lastEndCallTime", 0L); // a while later (it reads the wall clock)
		service.onStartCommand(reject, 0, 3); // no call left to end: the user is told how to reject
		assertTrue(heard().contains("请触摸到接听键后左划拒绝或者按提示音操作"));
	}
}
