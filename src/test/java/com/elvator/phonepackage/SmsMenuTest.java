package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.Finger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SmsMenuTest extends SmsFixture {
	@Test
	public void menuOpensTheUnreadListAndCountsNewMessages() {
		sms.add(1, "13900000009", "明天见", 1000, false);
		SmsActivity screen = open(SmsActivity.class, null);
		assertEquals(7, screen.items.size());
		assertEquals("1条未读", screen.items.get(0).getCommonDescription());
		assertTrue(heard().get(0).startsWith("信息主界面"));

		sms.add(1, "13900000009", "别忘了", 2000, false);
		SmsdbObserveService.currentActivity.refresh();
		assertEquals("2条未读", screen.items.get(0).getCommonDescription());

		tapMenu(screen, R.string.sms_unread);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MMSSMSList.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("InvokeType", 0));
		tapMenu(screen, R.string.sms_quick_reply);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(HangOffSmsManager.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("hangoffsms_key", false));
	}

	@Test
	public void backFromTheDraftBoxTheMenuReadsTheDraftsAsTheyAreNow() {
		SmsDraftDbHelper.insertDraft(app, "", "13900000001", "一");
		ActivityController<SmsActivity> menu = Robolectric.buildActivity(SmsActivity.class).setup();
		Finger.tap(list(menu.get()), 5);
		SmsDraftList drafts = open(SmsDraftList.class, shadowOf(menu.get()).getNextStartedActivity());
		menu.pause();
		Finger.tap(list(drafts), 0);
		tapMenu(drafts, R.string.draftdeleteall);
		answer(drafts, Activity.RESULT_OK, null);
		heard();
		menu.resume();
		assertEquals(List.of("信息主界面，共7项，当前[n0]草稿箱"), heard());
	}
}
