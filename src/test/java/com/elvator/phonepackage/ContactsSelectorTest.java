package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The number picker other apps open: a number typed or found, then the card to call it with. */
public class ContactsSelectorTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void aTypedNumberComesBackWithTheCardChosen() {
		ContactSelector screen = open(ContactSelector.class, null);
		assertEquals(List.of("输入号码", "查询联系人", "查看联系人"), ContactsScreensTest.titles(screen));
		Finger.tap(list(screen), 0);
		ContactsFixture.type("10086");
		assertEquals(2, screen.items.size());
		Finger.tap(list(screen), 1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("1#10086", shadowOf(screen).getResultIntent().getStringExtra("contact_info"));
	}

	@Test
	public void aFoundContactIsReturnedAndKeptUnderTheShortcutKey() {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		ContactSelector screen = open(ContactSelector.class, new Intent().putExtra("key_short_cut_save", "call_one"));
		Finger.tap(list(screen), 1);
		ContactsFixture.type("张");
		assertEquals(List.of("张三"), ContactsScreensTest.titles(screen));
		Finger.tap(list(screen), 0);
		Finger.tap(list(screen), 0);
		assertEquals("0#13800000011#张三", shadowOf(screen).getResultIntent().getStringExtra("contact_info"));
		assertEquals("0#13800000011#张三", host.settings.get("call_one"));
	}
}
