package com.elvator.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.StandIns;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class SettingsRingVolumeTest extends AppTest {
	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	private static int row(RingAndVolumeSettings screen, String title) {
		for (int i = 0; i < screen.items.size(); i++) {
			ListItem item = screen.items.get(i);
			if (item instanceof MenuItem && ((MenuItem) item).item.startsWith(title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String value(RingAndVolumeSettings screen, String title) {
		return ((MenuItem) screen.items.get(row(screen, title))).description;
	}

	private static void tap(RingAndVolumeSettings screen, String title) {
		Finger.tap(list(screen), row(screen, title));
	}

	@Test
	public void menuSwitchesKeysAndSilenceAndStoresTheRecoverValue() {
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, new Intent().putExtra("LaunchMode", 1));
		assertTrue(heard().contains("铃声与音量设置界面，共10项"));
		tap(screen, "音量键调节铃声音量"); // explained once, then switched on confirming
		Finger.swipe(screen, 200, 0);
		assertEquals(true, host.settings.get("adjust_stream_ring_with_key"));
		tap(screen, "音量键调节铃声音量");
		assertNull(Finger.dialog());
		assertEquals(false, host.settings.get("adjust_stream_ring_with_key"));
		assertEquals("关闭", value(screen, "音量键调节铃声音量"));

		tap(screen, "静音模式"); // vibrate_in_silent unset: the ringer vibrates
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals("开启", value(screen, "静音模式"));
		heard();
		tap(screen, "铃声音量");
		assertTrue(heard().contains("静音模式，无法设置铃声音量"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		tap(screen, "媒体音量自动恢复至");
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectorWidget.class.getName(), picker.intent.getComponent().getClassName());
		assertTrue(picker.intent.getBooleanExtra("recover", false));
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 0));
		assertEquals(0, host.settings.get("volume_recover_to"));
		assertEquals("关闭", value(screen, "媒体音量自动恢复至"));
	}

	@Test
	public void menuShowsTheHostsValuesOnceItIsConnected() {
		host.settings.put("adjust_stream_ring_with_key", true);
		host.settings.put("volume_recover_to", 3);
		host.settings.put("slientMode", true);
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, null);
		assertEquals("开启", value(screen, "音量键调节铃声音量"));
		assertEquals("3", value(screen, "媒体音量自动恢复至"));
		row(screen, "铃声音量:静音模式");
	}

	@Test
	public void aFileBecomesTheNotificationSoundThroughItsContentAfterTheSmsListWasLeft() throws Exception {
		File song = new File(storage, "Music/叮.mp3");
		Files.write(song.toPath(), new byte[] {1, 2, 3});
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, null);
		tap(screen, "短信铃声");
		screen.onBackPressed();
		tap(screen, "通知铃声");
		Finger.tap(list(screen), screen.items.size() - 1); // 更多铃声
		answer(screen, Activity.RESULT_OK, new Intent().putExtra("FilePathName", song.getPath()));
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		try (InputStream in = app.getContentResolver().openInputStream(sound)) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
		assertNotEquals("not stored as the SMS one", sound.toString(), host.settings.get("Sms_key_ringtone"));
		assertEquals(1, screen.level);
	}

	@Test
	public void secondSimPicksFromThePhoneRingtones() {
		StandIns.dualSim(app);
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, null);
		tap(screen, "卡2铃声");
		assertEquals("手机铃声选择界面", screen.stackFrames.get(screen.level - 1).title);
		assertEquals("更多铃声", screen.items.get(screen.items.size() - 1).getCommonTitle());
	}

	@Test
	public void vibrateChoiceIsWrittenAndReappliedWhileSilent() {
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, null);
		tap(screen, "振动模式");
		assertEquals(4, screen.items.size());
		Finger.tap(list(screen), 1); // 一律不振动: silent no longer vibrates
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_IN_SILENT, -1));
		assertEquals("back on the menu", 10, screen.items.size());
		tap(screen, "振动模式");
		Finger.tap(list(screen), 2); // 仅在静音模式下来电振动
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), "vibrate_in_normal", -1));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_IN_SILENT, -1));
	}

	@Test
	public void volumePickersStartedByOtherAppsSetOrRestoreTheStream() {
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		RingAndVolumeSettings screen = open(RingAndVolumeSettings.class, new Intent().putExtra("LaunchMode", 4));
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectorWidget.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(AudioManager.STREAM_MUSIC, picker.intent.getIntExtra("SpecialForStreamType", -1));
		assertEquals(5, picker.intent.getIntExtra("CurrentValue1", -1));
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0); // the picker's preview
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(heard().contains("取消设置"));
		assertTrue(screen.isFinishing());

		screen = open(RingAndVolumeSettings.class, new Intent().putExtra("LaunchMode", 5));
		picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(com.elvator.common.SelectorWidget.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(AudioManager.STREAM_RING, picker.intent.getIntExtra("SpecialForStreamType", -1));
		audio().setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 4));
		assertTrue(heard().contains("设置成功"));
		assertEquals("notifications follow the ring volume", 4, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		screen = open(RingAndVolumeSettings.class, new Intent().putExtra("LaunchMode", 5));
		assertTrue(heard().contains("静音模式，无法设置铃声音量"));
		assertTrue(screen.isFinishing());
	}
}
