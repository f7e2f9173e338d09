package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ListItem;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.StandIns;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The launcher menu and the contact screens: browse, search, a contact's menu, delete. */
public class ContactsScreensTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		StandIns.dualSim(app);
		contacts = ContactsProviderFixture.install();
	}

	/** Runs the list's loading task to its end. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> titles(com.elvator.common.ListTouchFormActivity screen) {
		List<String> titles = new ArrayList<>();
		for (ListItem item : screen.items) {
			titles.add(String.valueOf(item.getCommonTitle()));
		}
		return titles;
	}

	@Test
	public void launcherOpensTheContactScreen() {
		DMTXMainActivity main = open(DMTXMainActivity.class, null);
		assertEquals(List.of("电话", "通讯录", "信息", "通话记录"), titles(main));
		Finger.tap(list(main), 1);
		assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browsingListsEveryContactWithNumbers() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022", "010-1234-5678");
		contacts.add("无号码");
		ContactActivity home = open(ContactActivity.class, null);
		Finger.tap(list(home), 1);
		Intent view = shadowOf(home).getNextStartedActivity();
		heard();
		ContactList screen = open(ContactList.class, view);
		settle();
		assertEquals(List.of("联系人列表界面,共2个联系人"), heard());
		assertEquals(2, screen.items.size());
		screen.replaceDummy(0, 2);
		assertEquals(List.of("张三", "李四"), titles(screen));
		assertEquals(List.of("13800000022", "01012345678"), ((ContactItem) screen.items.get(1)).getAllNumbers());
	}
}
