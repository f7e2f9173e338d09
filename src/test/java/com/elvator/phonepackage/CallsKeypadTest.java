package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.ArrayList;

public class CallsKeypadTest extends CallsFixture {
	@Test
	public void aKeyTouchedAndLiftedIsSentAsDtmfAndALeftStrokeHangsUp() {
		open(DMTXMainActivity.class, null); // the app was opened from its launcher before the call
		PhoneCallService service = callService();
		service.onStartCommand(new Intent(app, PhoneCallService.class).putExtra("Command", 0x10).putExtra("Mode", 2), 0, 1);
		FrameLayout mask = PhoneCallService.maskViews.getFirst();
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, mask.getLayoutParams().height);
		ArrayList<KeyEntry> keys = new ArrayList<>();
		KeypadLayout.layoutKeys(keys, new Rect(1000, 1000, 0, 0));
		Rect five = keys.get(4).bounds;
		heard();
		startedServices("");
		CallsIncomingTest.stroke(mask, five.centerX(), five.centerY(), 0, 0);
		assertEquals("5", heard().get(0));
		Intent key = startedServices("com.elvator.inputmethod.InputServiceForApp").get(0);
		assertEquals("sendkey", key.getStringExtra("InputServiceCmd"));
		assertEquals('5', key.getCharExtra("sendkey", ' '));
		CallsIncomingTest.stroke(mask, five.right, five.centerY(), -200, 0);
		assertTrue(PhoneCallService.maskViews.isEmpty());
	}
}
