package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.Finger;

import org.junit.Test;

public class SmsDraftTest extends SmsFixture {
	@Test
	public void unsentTextIsKeptAsADraftThatOpensForEditingAndIsUpdatedInPlace() {
		SmsCompose screen = open(SmsCompose.class, new Intent().putExtra("InvokeType", 4).putExtra("PhoneNumber", "13900000001;10086"));
		screen.smsContentView.setText("周末聚餐");
		screen.onBackPressed();
		answer(screen, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());

		SmsDraftList drafts = open(SmsDraftList.class, null);
		assertEquals(1, drafts.items.size());
		assertEquals("13900000001;10086,周末聚餐", drafts.items.get(0).getCommonSpeakString(drafts));
		Finger.tap(list(drafts), 0);
		tapMenu(drafts, R.string.draftedit);
		Intent edit = shadowOf(drafts).getNextStartedActivity();
		assertEquals(6, edit.getIntExtra("InvokeType", 0));

		SmsCompose again = open(SmsCompose.class, edit.getExtras() != null ? new Intent().putExtras(edit.getExtras()) : null);
		assertEquals("周末聚餐", again.smsContentView.getText().toString());
		again.smsContentView.append("，改到周日");
		again.onBackPressed();
		assertEquals("需要保存此修改吗？", answer(again, Activity.RESULT_OK, null).getStringExtra("PromptString"));
		assertEquals(1, SmsDraftDbHelper.getDraftCount(app));
	}

	@Test
	public void clearingTheDraftBoxEmptiesItAndCloses() {
		SmsDraftDbHelper.insertDraft(app, "", "13900000001", "一");
		SmsDraftDbHelper.insertDraft(app, "", "13900000002", "二");
		SmsDraftList drafts = open(SmsDraftList.class, null);
		Finger.tap(list(drafts), 1);
		tapMenu(drafts, R.string.draftdeleteall);
		answer(drafts, Activity.RESULT_OK, null);
		assertEquals(0, SmsDraftDbHelper.getDraftCount(app));
		assertTrue(drafts.isFinishing());
	}
}
