package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

import java.util.List;

public class ContentDetailViewTest extends AppTest {
	private ContentDetailView reader(String text) {
		open(DialogActivity.class, null); // an earlier screen has bound the speech service
		heard();
		return open(ContentDetailView.class, new Intent().putExtra("ContentDetail", text));
	}

	@Test
	public void readsByCharacterWordAndLineAndCopies() {
		ContentDetailView screen = reader("电话13800138000\n第二行");
		assertTrue(heard().get(0).endsWith(",共17个字符"));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		assertEquals("a number, mail address or link is read as a word", List.of("电", "话", "13800138000"), heard());
		Finger.swipe(screen, 0, 0);
		Finger.swipe(screen, 0, 0); // a double tap speaks it again
		assertEquals(List.of("13800138000"), heard());
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertTrue(String.join("|", heard()).contains("第二行"));
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_LEFT, false);
		Finger.key(screen, KeyEvent.KEYCODE_ENTER, true); // marks the start of a selection
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
		Finger.key(screen, KeyEvent.KEYCODE_ENTER, true); // opens the selection menu
		Finger.tap(Finger.dialog().findViewById(ViewIds.MENU_LIST), 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("电话", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aNumberWrittenWithSpacesIsReadAsOneWord() {
		for (String number : new String[] {"2345 6789", "2345 6780"}) { // a zero is a digit too
			ContentDetailView screen = reader("号码" + number + "请回电");
			heard();
			for (int i = 0; i < 3; i++) {
				Finger.key(screen, KeyEvent.KEYCODE_DPAD_DOWN, false);
			}
			assertEquals(List.of("号", "码", number), heard());
		}
	}

	@Test
	public void anAnnotatedCharacterIsSpokenWithItsAnnotationWhereverItAppears() {
		ContentDetailView screen = reader("第一句\n行[=hang2]人走人行道");
		heard();
		Finger.key(screen, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertEquals(List.of("行[=hang2]人走人行[=hang2]道"), heard());
	}

	@Test
	public void emptyTextClosesTheScreen() {
		ContentDetailView screen = reader("");
		assertTrue(screen.isFinishing());
		assertTrue(heard().contains(app.getString(StringIds.EMPTY_CONTENT)));
	}
}
