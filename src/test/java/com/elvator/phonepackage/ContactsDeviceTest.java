package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceInfo;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** The phone's side: the SIM choice screen, the dual-SIM provider, the in-call helper screen. */
public class ContactsDeviceTest extends AppTest {
	@Before
	public void phone() {
		ContactsFixture.phone(app);
	}

	@Test
	public void theCardChosenForAMessageIsReturned() {
		for (int row = 0; row < 2; row++) {
			SimSelecter screen = open(SimSelecter.class, new Intent().putExtra("select_for", 1));
			assertEquals(List.of("卡一发送", "卡二发送"), ContactsScreensTest.titles(screen));
			Finger.tap(list(screen), row);
			assertEquals(row + 1, shadowOf(screen).getResultCode());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void theProviderTellsAKnownDualSimModelAndTheReadyCards() {
		assertEquals(0, update("dulsimdevices"));
		assertEquals(2, update("cardnumber"));
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(1, update("cardnumber"));
		DulSimDevicesProvider.deviceSimTypes.remove(DeviceInfo.getDeviceSignature());
		assertEquals(1, update("dulsimdevices"));
	}

	private int update(String path) {
		return app.getContentResolver().update(Uri.parse("content://com.elvator.phonepackage/" + path), new ContentValues(), null, null);
	}

	@Test
	public void theInCallHelperTogglesTheSpeakerAndCloses() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		EmptyActivity.start(app, true);
		EmptyActivity screen = open(EmptyActivity.class, shadowOf(app).getNextStartedActivity());
		assertTrue(EmptyActivity.isRunning());
		assertFalse(audio.isSpeakerphoneOn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(screen.isFinishing());
	}
}
