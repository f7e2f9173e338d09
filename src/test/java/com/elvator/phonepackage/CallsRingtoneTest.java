package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.elvator.common.FileExplorer;
import com.elvator.start.Finger;
import com.elvator.start.Stores;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class CallsRingtoneTest extends CallsFixture {
	@Test
	public void theDefaultIsPickedAsNoUriAndADamagedFileIsRefused() {
		RingtonePickerActivity screen = open(RingtonePickerActivity.class, null);
		Finger.tap(list(screen), 1);
		Intent pick = answer(screen, Activity.RESULT_OK,
				new Intent().putExtra("FilePathName", new File(storage, "Download/notes.txt").getPath()));
		assertEquals(FileExplorer.class.getName(), pick.getComponent().getClassName());
		assertTrue(heard().contains("设置失败，文件不完整或已损坏"));
		Finger.tap(list(screen), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertNull(shadowOf(screen).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theSystemListShowsTheStoresRingtonesAndAChosenSongJoinsThem() throws Exception {
		Stores.media();
		File song = new File(storage, "Music/小夜曲.wav");
		Stores.tone(song, 660, 300);
		RingtonePickerActivity screen = open(RingtonePickerActivity.class, null);
		Finger.tap(list(screen), 1);
		answer(screen, Activity.RESULT_OK, new Intent().putExtra("FilePathName", song.getPath()));
		Uri added = shadowOf(screen).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		RingtonePickerActivity again = open(RingtonePickerActivity.class, null);
		Finger.tap(list(again), 2);
		assertEquals(List.of("叮咚", "小夜曲.wav", "晨光", "清风"), ContactsScreensTest.titles(again));
		Finger.tap(list(again), 1);
		assertEquals(added, shadowOf(again).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
	}
}
