package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.elvator.start.Finger;

import org.junit.Test;

import java.time.Duration;

public class CallsHistoryTest extends CallsFixture {
	private CallHistory history(int invokeType) {
		return open(CallHistory.class, new Intent().putExtra("InvokeType", invokeType));
	}

	/** What a merged row says once its name is looked up (by the list's loader thread, or now). */
	private static String spoken(CallHistory screen, int row) throws InterruptedException {
		MergedCallHistoryItem item = (MergedCallHistoryItem) screen.items.get(row);
		if (item.loader.getState() != Thread.State.NEW) {
			item.loader.join();
		}
		return item.getCommonSpeakString(screen);
	}

	@Test
	public void theLogScreenOffersTheFourListsAndDialsARecentNumber() {
		calls.add("13900000001", Calls.INCOMING_TYPE, 30, 65);
		calls.add("13900000002", Calls.MISSED_TYPE, 20, 0);
		calls.add("13900000001", Calls.OUTGOING_TYPE, 10, 5);
		ContentValues sim1 = new ContentValues();
		sim1.put("subscription_id", "1");
		calls.update(Calls.CONTENT_URI, sim1, null, null); // all made on SIM 1
		host.settings.put("show_topcalllog", true);
		CallHistoryActivity screen = open(CallHistoryActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(6, screen.items.size());
		String recent = ((CallLogItem) screen.items.get(4)).getCommonSpeakString(screen);
		assertTrue(recent, recent.startsWith("最近通话,") && recent.contains("卡一"));
		Finger.tap(list(screen), 4);
		assertEquals("13900000001", shadowOf(app).getNextStartedActivity().getStringExtra("PhoneNumber")); // on SIM 1, the default
		tapMenu(screen, R.string.missingcalls);
		assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("InvokeType", 0));
	}

	@Test
	public void callsOfOneNumberAndTypeAreMergedAndCounted() throws Exception {
		calls.add("13900000001", Calls.MISSED_TYPE, 30, 0);
		calls.add("13900000001", Calls.REJECTED_TYPE, 20, 0);
		calls.add("13900000002", Calls.MISSED_TYPE, 10, 0);
		CallHistory screen = history(3);
		assertEquals(2, screen.items.size());
		assertTrue(spoken(screen, 1).endsWith("2条"));
		assertTrue(spoken(screen, 0).endsWith("1条"));
	}

	@Test
	public void theRecordMenuDeletesARecordAndBlacklistsItsNumber() {
		calls.add("13900000001", Calls.INCOMING_TYPE, 30, 65);
		calls.add("13900000002", Calls.INCOMING_TYPE, 20, 5);
		CallHistory screen = history(4);
		Finger.tap(list(screen), 0);
		tapMenu(screen, R.string.add_to_blacklist);
		Finger.tap(list(screen), 2);
		assertTrue(heard().contains("添加黑名单成功！"));
		assertTrue(BlacklistDatabase.isBlocked("13900000002", 1));
		tapMenu(screen, R.string.deletecalllog);
		assertEquals("确定删除该条通话记录吗？", answer(screen, Activity.RESULT_OK, null).getStringExtra("PromptString"));
		assertEquals(0, calls.count("number = '13900000002'"));
		assertEquals(1, calls.count(null));
		assertEquals(1, screen.level);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aReusedRowShowsNoIconOfTheRowBefore() {
		calls.add("13900000001", Calls.INCOMING_TYPE, 30, 65);
		calls.add("13900000002", Calls.BLOCKED_TYPE, 20, 0); // a type without an icon
		CallHistory screen = history(1);
		ListAdapter adapter = list(screen).getAdapter();
		View row = adapter.getView(1, null, list(screen));
		assertTrue(((ImageView) row.findViewById(R.id.item_icon)).getDrawable() != null);
		row = adapter.getView(0, row, list(screen));
		assertEquals(null, ((ImageView) row.findViewById(R.id.item_icon)).getDrawable());
	}

	@Test
	public void anEmptyLogClosesTheScreen() {
		open(CallHistoryActivity.class, null); // the log screen opens it, with the speech host bound
		CallHistory screen = history(1);
		assertTrue(heard().contains("没有通话记录"));
		assertTrue(screen.isFinishing());
	}
}
