package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.elvator.common.DialogActivity;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.start.Finger;

import org.junit.Test;

import java.time.Duration;

public class SmsListTest extends SmsFixture {
	private MMSSMSList openThread() {
		sms.add(1, "13900000001", "老地方见", 1000, true);
		sms.add(2, "13900000001", "好的", 2000, true);
		sms.add(1, "10086", "【移动】余额不足", 500, true);
		MMSSMSList screen = open(MMSSMSList.class, null);
		assertEquals(2, screen.items.size());
		Finger.tap(list(screen), 0);
		return screen;
	}

	@Test
	public void conversationShowsItsMessagesAndTheMenuViewsRepliesCopiesAndForwards() {
		MMSSMSList screen = openThread();
		assertEquals(2, screen.level);
		assertEquals(2, screen.items.size());
		assertTrue(heard().contains("会话信息列表界面"));
		Finger.tap(list(screen), 1);
		assertEquals("[n0]回复13900000001", screen.items.get(2).getCommonSpeakString(screen));

		tapMenu(screen, R.string.viewsmscontent);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentDetailEditor.class.getName(), next.getComponent().getClassName());
		assertEquals("老地方见", next.getStringExtra("ContentDetail"));
		tapMenu(screen, R.string.smsreply);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("InvokeType", 0));
		assertEquals("13900000001", next.getStringExtra("PhoneNumber"));
		tapMenu(screen, R.string.copy_sms_content);
		assertEquals("老地方见", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		tapMenu(screen, R.string.sms_forward);
		tapMenu(screen, R.string.inputtoforward);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SmsCompose.class.getName(), next.getComponent().getClassName());
		assertEquals("老地方见", next.getStringExtra("SmsContent"));
	}

	@Test
	public void deletingEveryMessageOfAConversationLeavesItsListing() {
		MMSSMSList screen = openThread();
		for (int left = 2; left > 0; left--) {
			Finger.tap(list(screen), 0);
			tapMenu(screen, R.string.deletesms);
			assertEquals(DialogActivity.class.getName(), answer(screen, Activity.RESULT_OK, null).getComponent().getClassName());
		}
		assertTrue(heard().contains("删除成功"));
		assertEquals(1, screen.level);
		assertEquals(1, screen.items.size());
		Cursor rest = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(1, rest.getCount());
		rest.close();
	}

	@Test
	public void blacklistEntryAddsTheSenderForTheChosenTypeAndThenRemovesIt() {
		MMSSMSList screen = openThread();
		Finger.tap(list(screen), 1);
		tapMenu(screen, R.string.add_to_blacklist);
		Finger.tap(list(screen), 1);
		assertTrue(heard().contains("添加黑名单成功！"));
		assertTrue(BlacklistDatabase.isBlocked("13900000001", 1));
		assertFalse(BlacklistDatabase.isBlocked("13900000001", 0));
		tapMenu(screen, R.string.remove_to_blacklist);
		assertFalse(BlacklistDatabase.isBlocked("13900000001", -1));
	}

	@Test
	public void multiSelectDeletesOnlyTheChosenConversations() {
		sms.add(1, "13900000001", "一", 1000, true);
		sms.add(1, "13900000002", "二", 2000, true);
		sms.add(1, "13900000003", "三", 3000, true);
		MMSSMSList screen = open(MMSSMSList.class, null);
		Finger.key(screen, android.view.KeyEvent.KEYCODE_DPAD_CENTER, true);
		assertTrue(screen.multiSelectMode);
		Finger.tap(list(screen), 1);
		Finger.tap(list(screen), 3);
		Finger.swipe(screen, 200, 0);
		Finger.swipe(screen, 200, 0);
		Cursor rest = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "body" }, null, null, null);
		assertEquals(1, rest.getCount());
		rest.moveToFirst();
		assertEquals("二", rest.getString(0));
		rest.close();
		assertEquals(1, screen.items.size());
	}

	@Test
	public void anSmsArrivingInMultiSelectReloadsTheListOutOfIt() {
		sms.add(1, "13900000001", "一", 1000, true);
		sms.add(1, "13900000002", "二", 2000, true);
		MMSSMSList screen = open(MMSSMSList.class, null);
		Finger.key(screen, android.view.KeyEvent.KEYCODE_DPAD_CENTER, true);
		assertTrue(screen.multiSelectMode);
		Intent deliver = SmsReceiveTest.deliver("13900000004", "四", 0x08, 1);
		new SMSBroadcaseReceiver().onReceive(app, deliver);
		app.sendBroadcast(new Intent(deliver).setAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Finger.tap(list(screen), 0);
		assertEquals(2, screen.level);
		assertEquals(1, screen.items.size());
	}
}
