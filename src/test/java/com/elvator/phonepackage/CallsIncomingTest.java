package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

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
}
