package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

public class DialogActivityTest extends AppTest {
	private DialogActivity ask() {
		return open(DialogActivity.class, new Intent().putExtra("PromptString", "确定删除吗？"));
	}

	@Test
	public void rightSwipeConfirms() {
		DialogActivity screen = ask();
		assertTrue(heard().get(0).startsWith("确定删除吗？"));
		Finger.swipe(screen, 200, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void cancelRowAndBackCancel() {
		DialogActivity screen = ask();
		Finger.tap(list(screen), 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		screen = ask();
		Finger.swipe(screen, -200, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
