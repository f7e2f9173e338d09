package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Adding a contact from the contact screen and editing one from its menu. */
public class ContactsEditTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void addAsksTheNameThenTheNumberAndSavesToThePhoneWithAnAddress() throws Exception {
		ContactActivity home = open(ContactActivity.class, null);
		Finger.tap(list(home), 2);
		ContactsFixture.type("王五");
		ContactsFixture.type("13900000005");
		Intent add = shadowOf(home).getNextStartedActivity();
		assertEquals(4, add.getIntExtra("AddcontactType", 0));
		ContactCompose compose = open(ContactCompose.class, add);
		assertEquals(List.of("姓名", "电话号码", "添加号码", "邮箱", "地址", "群组", "保存到手机"), ContactsScreensTest.titles(compose));
		Finger.tap(list(compose), 4);
		ContactsFixture.type("人民路1号");
		heard();
		tapMenu(compose, R.string.addascontacttoloc);
		assertEquals(List.of("[n0]保存到手机", "添加成功"), heard());
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		assertTrue(compose.isFinishing());
		assertEquals(List.of("王五|13900000005"), contacts.rows(ContactsProviderFixture.PHONES));
		ContactList screen = open(ContactList.class, null);
		ContactsScreensTest.settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.contactdetail);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("ContentDetail").contains("地址:人民路1号"));
	}

	@Test
	public void editRenamesTheContactAndTheListShowsIt() throws Exception {
		contacts.add("张三", "13800000011");
		ContactList screen = open(ContactList.class, null);
		ContactsScreensTest.settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.contactedit);
		Intent edit = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(1, edit.getIntExtra("InvokeType", 0));
		ContactCompose compose = open(ContactCompose.class, edit);
		Finger.tap(list(compose), 0);
		ContactsFixture.type("张三丰");
		heard();
		tapMenu(compose, R.string.savecontact);
		assertEquals(List.of("[n0]保存联系人", "编辑成功"), heard());
		assertEquals(List.of("张三丰|13800000011"), contacts.rows(ContactsProviderFixture.PHONES));
		answer(screen, shadowOf(compose).getResultCode(), null);
		ContactsScreensTest.settle();
		assertEquals(1, screen.level);
		screen.replaceDummy(0, 1);
		assertEquals(List.of("张三丰"), ContactsScreensTest.titles(screen));
	}
}
