package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

public class SelectorWidgetTest extends AppTest {
	private SelectorWidget selector() {
		return open(SelectorWidget.class, new Intent().putExtra("Selectors", 2)
				.putExtra("StartValue1", 0).putExtra("EndValue1", 9).putExtra("CurrentValue1", 3)
				.putExtra("StartValue2", 1).putExtra("EndValue2", 12).putExtra("CurrentValue2", 1)
				.putExtra("CounterPrompt2", "月份"));
	}

	@Test
	public void setsTwoNumbersBySwipesAndKeys() {
		SelectorWidget screen = selector();
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		Finger.swipe(screen, 0, 200); // a 200 px drag down is two 80 px steps
		assertTrue(heard().contains("[n2]6"));
		Finger.swipe(screen, 200, 0);
		assertTrue("the second number is announced with its prompt", heard().contains("月份[n2]1"));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_UP, false); // wraps below the start to the end
		Finger.key(screen, KeyEvent.KEYCODE_ENTER, false);
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(6, result.getIntExtra("SelectResult1", -1));
		assertEquals(12, result.getIntExtra("SelectResult2", -1));
	}

	@Test
	public void leftSwipeStepsBackThenCancels() {
		SelectorWidget screen = selector();
		Finger.swipe(screen, 200, 0);
		heard();
		Finger.swipe(screen, -200, 0);
		assertTrue(heard().contains("[n2]3"));
		Finger.swipe(screen, -200, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
