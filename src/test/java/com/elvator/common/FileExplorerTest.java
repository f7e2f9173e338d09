package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

import java.io.File;

public class FileExplorerTest extends AppTest {
	private FileExplorer explorer(int invokeType) {
		return open(FileExplorer.class, new Intent().putExtra("InvokeType", invokeType));
	}

	private int row(FileExplorer screen, String name) {
		for (int i = 0; i < screen.items.size(); i++) {
			if (((FileEntry) screen.items.get(i)).file.getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void browsesTheStorageAndReturnsTheChosenFile() {
		FileExplorer screen = explorer(1);
		assertEquals(1, screen.items.size());
		assertEquals("存储卡1", ((FileEntry) screen.items.get(0)).getItem());
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), row(screen, "Download"));
		assertTrue(heard().contains("进入"));
		Finger.tap(list(screen), row(screen, "notes.txt"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(new File(storage, "Download/notes.txt").getAbsolutePath(),
				shadowOf(screen).getResultIntent().getStringExtra("FilePathName"));
	}

	@Test
	public void staysOutOfEmptyFoldersAndBacksOutLevelByLevel() {
		FileExplorer screen = explorer(1);
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), row(screen, "Music"));
		assertTrue(heard().contains("此目录下没有文件"));
		assertEquals(2, screen.level);
		Finger.swipe(screen, -200, 0);
		assertEquals(1, screen.level);
		Finger.swipe(screen, -200, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void suffixTypeListsOnlyMatchingFilesAndNeedsItsSuffix() {
		FileExplorer screen = open(FileExplorer.class, new Intent().putExtra("InvokeType", 3).putExtra("Suffix", ".vcf"));
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), row(screen, "Download"));
		assertTrue("notes.txt is filtered out", heard().contains("此目录下没有文件"));
		assertTrue(explorer(3).isFinishing());
		assertTrue(explorer(0).isFinishing());
	}
}
