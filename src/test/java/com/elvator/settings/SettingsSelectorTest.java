package com.elvator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elvator.phonepackage.R;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

public class SettingsSelectorTest extends AppTest {
	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	private SelectorWidget volume(Intent extras) {
		return open(SelectorWidget.class, new Intent().putExtra("NextValueWithLimit", true).putExtra("Selectors", 1)
				.putExtra("StartValue1", 0).putExtra("EndValue1", 6).putExtra("CurrentValue1", 3).putExtras(extras));
	}

	@Test
	public void setsAStreamVolumeWithPreviewAndConfirms() {
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		SelectorWidget screen = volume(new Intent().putExtra("SpecialForVoiceSize", true)
				.putExtra("SpecialForStreamType", AudioManager.STREAM_MUSIC).putExtra("CounterPrompt1", "请设置媒体音量，当前媒体音量为"));
		assertTrue(heard().contains("请设置媒体音量，当前媒体音量为[n2]3"));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		assertEquals("keys preview at once", 4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		Finger.swipe(screen, 0, 300); // three steps down stop at the end
		assertTrue(heard().contains("[n2]6"));
		assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		Finger.swipe(screen, 200, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(6, shadowOf(screen).getResultIntent().getIntExtra("SelectResult1", -1));
	}

	@Test
	public void backPutsTheVolumeBackAndRecoverModeNamesZeroOff() {
		audio().setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		SelectorWidget screen = volume(new Intent().putExtra("SpecialForVoiceSize", true)
				.putExtra("SpecialForStreamType", AudioManager.STREAM_RING));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_RING));
		screen.onBackPressed();
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		screen = volume(new Intent().putExtra("recover", true).putExtra("CurrentValue1", 1).putExtra("CounterPrompt1", "x"));
		assertTrue(heard().contains("请选择媒体音量自动恢复的值，选择后，当媒体音量为0时，将自动恢复至该值。右滑保存设置。"));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals("关闭", ((TextView) screen.findViewById(R.id.displayedtext)).getText().toString());
		assertTrue(heard().contains("关闭，选择此项，当媒体音量为0时将不再自动恢复。"));
		Finger.swipe(screen, -200, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
