package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/**
 * Top contacts: added from the contact list, shown (up to date) on the contact screen, dialled with
 * a tap through the SIM choice.
 */
public class ContactsTopTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void aContactPickedFromTheListBecomesATopContactThatOffersItsNumbers() throws Exception {
		contacts.add("张三", "13800000011", "13800000012");
		ContactActivity home = open(ContactActivity.class, null);
		Finger.tap(list(home), 3);
		tapMenu(home, R.string.top_contact_manage);
		Finger.tap(list(home), 0);
		ContactList pick = open(ContactList.class, shadowOf(home).peekNextStartedActivityForResult().intent);
		assertEquals(11, pick.invokeType);
		ContactsScreensTest.settle();
		Finger.tap(pick.gestureListView, 1);
		assertTrue(heard().contains("确认添加常用联系人吗？,右滑确定,左滑取消"));
		Finger.swipe(pick, 300, 0);
		assertTrue(heard().contains("设置成功"));
		answer(home, shadowOf(pick).getResultCode(), null);
		assertEquals(List.of("添加常用联系人", "张三"), ContactsScreensTest.titles(home));
		home.onBackPressed();
		home.onBackPressed();
		assertEquals(List.of("搜索联系人", "查看联系人", "添加到联系人", "更多操作", "张三"), ContactsScreensTest.titles(home));
		Finger.tap(list(home), 4);
		assertEquals(List.of("13800000011", "13800000012"), ContactsScreensTest.titles(home));
	}

	@Test
	public void tappingATopContactDialsWithTheChosenCard() throws Exception {
		contacts.add("张三", "13800000011");
		ContactList screen = open(ContactList.class, null);
		ContactsScreensTest.settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.top_contacts);
		ContentValues name = new ContentValues();
		name.put("data1", "张三丰");
		app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, name, "mimetype = ?",
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
		ContactActivity home = open(ContactActivity.class, null);
		assertEquals("张三丰", ContactsScreensTest.titles(home).get(4));
		Finger.tap(list(home), 4);
		Intent choose = shadowOf(home).getNextStartedActivity();
		assertEquals(2, choose.getIntExtra("select_for", 0));
		SimSelecter sims = open(SimSelecter.class, choose);
		assertEquals(List.of("卡一呼叫", "卡二呼叫"), ContactsScreensTest.titles(sims));
		Finger.tap(list(sims), 1);
		Intent call = shadowOf(sims).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000011", call.getDataString());
		assertEquals(2, call.getIntExtra("subscription", 0));
		assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", 0));
		assertTrue(sims.isFinishing());
	}
}
