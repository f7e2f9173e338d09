package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.internal.telephony.uicc.AdnRecord;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** SIM contacts brought into the phone: the first-visit offer and the import entries. */
public class ContactsSimTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void theFirstVisitOffersToImportTheSimContacts() throws Exception {
		ContactsFixture.sims.records(1).addAll(List.of(new AdnRecord("张三", "13800000011"),
				new AdnRecord("", "13800000099"), new AdnRecord("李四", "13800000022")));
		DMTXMainActivity main = open(DMTXMainActivity.class, null);
		Finger.tap(list(main), 1);
		heard();
		ContactActivity home = open(ContactActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(heard().contains("检测到存在sim卡联系人，需要导入到手机吗？,右滑确定,左滑取消"));
		Finger.swipe(home, 300, 0);
		ContactsScreensTest.settle();
		assertTrue(heard().contains("导入成功，共导入2个联系人"));
		assertEquals(List.of("张三|13800000011", "李四|13800000022"), contacts.rows(ContactsProviderFixture.PHONES));
		open(ContactActivity.class, null);
		assertNull(Finger.dialog());
	}

	@Test
	public void theMoreMenuImportsACardLeavingOutContactsAlreadyThere() throws Exception {
		contacts.add("张三", "13800000011");
		ContactsFixture.sims.records(1).addAll(List.of(new AdnRecord("张三", "13800000011"), new AdnRecord("王五", "13900000005")));
		ContactActivity home = open(ContactActivity.class, null);
		Finger.tap(list(home), 3);
		heard();
		tapMenu(home, R.string.sim0_contactimport);
		ContactsScreensTest.settle();
		assertEquals(List.of("[n0]卡一联系人导入到手机", "正在导入", "导入成功，共导入1个联系人"), heard());
		assertEquals(List.of("张三|13800000011", "王五|13900000005"), contacts.rows(ContactsProviderFixture.PHONES));
	}

	@Test
	public void aContactSavedToCardTwoIsWrittenToThatSimAndListedAsThere() throws Exception {
		PhoneSimManager.initSimOperator(app, true); // as the call service does when it starts
		AddContactActivity add = open(AddContactActivity.class, null);
		Finger.tap(list(add), 2);
		ContactCompose compose = open(ContactCompose.class, shadowOf(add).getNextStartedActivity());
		Finger.tap(list(compose), 0);
		ContactsFixture.type("李四");
		Finger.tap(list(compose), 1);
		ContactsFixture.type("139-0000-0002");
		heard();
		tapMenu(compose, R.string.savecontact);
		assertEquals(List.of("[n0]保存联系人", "添加成功."), heard());
		AdnRecord record = ContactsFixture.sims.records(2).get(0);
		assertEquals("李四|13900000002", record.getAlphaTag() + "|" + record.getNumber());
		ContactList screen = open(ContactList.class, null);
		ContactsScreensTest.settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.contactdetail);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("ContentDetail").endsWith("存在卡二上"));
	}
}
