package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import com.elvator.start.Finger;

import org.junit.Test;

import java.time.Duration;

public class CallsBlacklistTest extends CallsFixture {
	private static Intent word(String text) {
		return new Intent().putExtra("word_key", text);
	}

	/** Adds the number with the block type row (0 calls, 1 messages, 2 both) through the add row. */
	private void add(BlacklistActivity screen, int type, String number) {
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), type);
		answer(screen, Activity.RESULT_OK, word(number));
	}

	@Test
	public void numbersAreAddedOnceThenEditedRetypedAndDeleted() {
		BlacklistActivity screen = open(BlacklistActivity.class, null);
		add(screen, 2, "+8613900000001");
		assertTrue(heard().contains("黑名单号码添加成功！"));
		add(screen, 0, "13900000001");
		assertTrue(heard().contains("此号码已经在您的黑名单中了，请勿重复添加！"));
		assertEquals(2, screen.items.size());
		assertEquals("[n1]13900000001,全部拦截", screen.items.get(1).getCommonSpeakString(screen));

		Finger.tap(list(screen), 1);
		tapMenu(screen, R.string.blacklist_contacts_edit);
		assertEquals("13900000001", answer(screen, Activity.RESULT_OK, word("13900000002")).getStringExtra("number"));
		assertTrue("the edit keeps the type", BlacklistDatabase.isBlocked("13900000002", 1));
		tapMenu(screen, R.string.blacklist_contact_replace_type);
		Finger.tap(list(screen), 1);
		assertTrue(heard().contains("黑名单类型修改成功！"));
		tapMenu(screen, R.string.blacklist_contacts_remark);
		answer(screen, Activity.RESULT_OK, word("推销"));
		assertFalse(BlacklistDatabase.isBlocked("13900000002", 0));
		assertTrue(BlacklistDatabase.isBlocked("13900000002", 1));
		assertEquals("推销", BlacklistDatabase.getInstance(app).getAll().get(0).getRemark());

		tapMenu(screen, R.string.blacklist_contacts_delete);
		answer(screen, Activity.RESULT_OK, null);
		assertTrue(heard().contains("删除成功"));
		assertFalse(BlacklistDatabase.isBlocked("13900000002", -1));
		assertEquals(1, screen.items.size());
	}

	@Test
	public void theAddScreenReturnsOnlyANonBlankEntry() {
		BlacklistAddActivity screen = open(BlacklistAddActivity.class, new Intent().putExtra("modeType", 2));
		heard();
		screen.findViewById(R.id.bt_ok).performClick();
		assertEquals("备注信息不可为空，请输入备注信息", heard().get(0));
		assertFalse(screen.isFinishing());
		((android.widget.EditText) screen.findViewById(R.id.et_searchword)).setText(" 快递 ");
		screen.findViewById(R.id.bt_ok).performClick();
		assertEquals("快递", shadowOf(screen).getResultIntent().getStringExtra("word_key"));
	}

	@Test
	public void aBlockedCallerIsEndedSilentlyAndLeavesNoMissedCall() {
		BlacklistDatabase.getInstance(app).insert("+8613900000001", 0);
		calls.add("13900000001", Calls.MISSED_TYPE, 60, 0);
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		callService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the service registers its call-state listeners
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000001");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, app.getSystemService(TelephonyManager.class).getCallState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("the ringer is back as it was", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(1, calls.count(null));
		assertTrue(heard().isEmpty());
	}
}
