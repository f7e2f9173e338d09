package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.elvator.start.Finger;
import com.elvator.support.ViewIds;

import org.junit.Test;

public class SmsQuickReplyTest extends SmsFixture {
	@Test
	public void chosenReplyGoesToTheRingingCallerOnItsCard() {
		SubIdCallListener.pendingNumber = "13900000001";
		SubIdCallListener.pendingSlot = 1;
		HangOffSmsManager screen = open(HangOffSmsManager.class, null);
		Finger.tap(list(screen), 1);
		Intent send = started();
		assertEquals(SMSSender.class.getName(), send.getComponent().getClassName());
		assertEquals("现在正忙，请稍后来电。", send.getStringExtra("smsContent"));
		assertEquals("13900000001", send.getStringExtra("phoneNumber"));
		assertEquals(2, send.getIntExtra("sendType", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editedReplyIsStored() {
		HangOffSmsManager screen = open(HangOffSmsManager.class, new Intent().putExtra("hangoffsms_key", true));
		Finger.tap(list(screen), 0);
		EditText field = Finger.dialog().findViewById(ViewIds.editText);
		field.setText("在开车，稍后回电");
		Finger.dialog().findViewById(ViewIds.rightLabel).performClick();
		String json = PreferenceManager.getDefaultSharedPreferences(app).getString("hangoffsms_key", "");
		assertTrue(json, json.startsWith("[\"在开车，稍后回电\",\"现在正忙"));
		assertEquals("在开车，稍后回电", screen.items.get(0).getCommonTitle());
	}
}
