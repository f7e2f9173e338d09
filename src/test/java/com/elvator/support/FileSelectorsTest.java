package com.elvator.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.support.file.DirectorySelector;
import com.elvator.support.file.FileSelector;

import org.junit.Test;

import java.io.File;

public class FileSelectorsTest extends AppTest {
	@Test
	public void directorySelectorReturnsTheChosenFolder() {
		DirectorySelector screen = open(DirectorySelector.class, null);
		Finger.tap(list(screen), 0); // 存储卡1
		Finger.tap(list(screen), 2); // 选择此目录, Android, Download, Music
		Finger.tap(list(screen), 0);
		assertTrue(screen.isFinishing());
		assertEquals(new File(storage, "Download").getAbsolutePath(),
				shadowOf(screen).getResultIntent().getStringExtra("FilePathName"));

		screen = open(DirectorySelector.class, null);
		Finger.tap(list(screen), 0);
		Finger.swipe(screen, 200, 0); // 右滑选择当前目录
		assertTrue(screen.isFinishing());
		assertEquals(storage.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("FilePathName"));
	}

	@Test
	public void fileSelectorReturnsAFileOrWhyNot() {
		FileSelector screen = open(FileSelector.class, null);
		Finger.tap(list(screen), 1); // Music holds nothing: it is not opened
		assertTrue(heard().contains("目录中没有符合要求的文件"));
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), 0);
		assertEquals(new File(storage, "Download/notes.txt").getAbsolutePath(),
				shadowOf(screen).getResultIntent().getStringExtra("file"));

		screen = open(FileSelector.class, new Intent().putExtra("dir", "/no/such/dir"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertNull(shadowOf(screen).getResultIntent().getStringExtra("file"));
		assertTrue(shadowOf(screen).getResultIntent().getStringExtra("result").startsWith("无法访问"));
	}
}
