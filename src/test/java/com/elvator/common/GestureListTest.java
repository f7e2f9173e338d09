package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GestureListTest extends AppTest {
	private static List<PositionRecord> path(int... xyt) {
		List<PositionRecord> points = new ArrayList<>();
		for (int i = 0; i < xyt.length; i += 3) {
			points.add(new PositionRecord(xyt[i], xyt[i + 1], xyt[i + 2]));
		}
		return points;
	}

	@Test
	public void touchPathsBecomeGestureCodes() {
		assertEquals(261, DeviceInfo.recognizeGesture(path(100, 100, 0, 105, 103, 90), null));
		assertEquals(257, DeviceInfo.recognizeGesture(path(50, 100, 0, 150, 110, 150, 250, 120, 300), null));
		assertEquals(258, DeviceInfo.recognizeGesture(path(250, 100, 0, 50, 90, 200), null));
		assertEquals(259, DeviceInfo.recognizeGesture(path(100, 300, 0, 110, 100, 200), null));
		assertEquals(260, DeviceInfo.recognizeGesture(path(100, 100, 0, 90, 300, 200), null));
		assertEquals("too short for a swipe, too long for a tap", 256,
				DeviceInfo.recognizeGesture(path(100, 100, 0, 130, 100, 100), null));
		assertEquals("a path that comes back is no tap", 256,
				DeviceInfo.recognizeGesture(path(100, 100, 0, 200, 100, 100, 100, 100, 200), null));
		assertEquals(256, DeviceInfo.recognizeGesture(new ArrayList<PositionRecord>(), null));
		List<PositionRecord> second = path(200, 100, 0);
		assertEquals(262, DeviceInfo.recognizeGesture(path(50, 100, 0, 250, 100, 200), second));
		assertEquals(266, DeviceInfo.recognizeGesture(path(100, 100, 0, 100, 100, 200), second));
		assertEquals(267, DeviceInfo.recognizeGesture(path(100, 100, 0, 100, 100, 900), second));
	}

	@Test
	public void swipesAndKeysMoveTheFocusWithinTheList() {
		DialogActivity screen = open(DialogActivity.class, null);
		heard();
		Finger.swipe(screen, 0, 200);
		Finger.swipe(screen, 0, 200);
		assertEquals(1, list(screen).getSelectedPosition());
		assertEquals(List.of("[n0]确定", "[n0]取消"), heard());
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		assertEquals("down at the last row stays there", 1, list(screen).getSelectedPosition());
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals(0, list(screen).getSelectedPosition());
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals("up at the first row stays there", 0, list(screen).getSelectedPosition());
		assertEquals(List.of("[n0]确定"), heard());
	}

	@Test
	public void aRegisteredGestureTakesOverTheDefault() {
		DialogActivity screen = open(DialogActivity.class, null);
		List<Integer> codes = new ArrayList<>();
		list(screen).setGestureListener(3, (event, gesture) -> codes.add(gesture.code));
		Finger.swipe(screen, -200, 0);
		assertEquals(List.of(258), codes);
		assertFalse("left no longer goes back", screen.isFinishing());
	}
}
