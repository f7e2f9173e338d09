package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The contact groups screen: groups added, renamed and deleted; members added and removed. */
public class ContactsGroupsTest extends AppTest {
	private static final String MEMBERS = "SELECT display_name, data1 FROM data_view WHERE mimetype LIKE '%group%'";
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void groupsAreAddedRenamedAndDeleted() {
		ContactGroups screen = open(ContactGroups.class, null);
		Finger.tap(list(screen), 0);
		ContactsFixture.type("家人");
		assertEquals(List.of("家人", "添加群组"), ContactsScreensTest.titles(screen));
		Finger.tap(list(screen), 0);
		tapMenu(screen, R.string.edit_group);
		ContactsFixture.type("亲人");
		assertEquals(List.of("亲人"), contacts.rows("SELECT title FROM groups"));
		heard();
		tapMenu(screen, R.string.remove_group);
		assertEquals(List.of("[n0]删除群组", "确定要删除群组吗？,右滑确定,左滑取消"), heard());
		Finger.swipe(screen, 300, 0);
		assertTrue(heard().contains("删除成功"));
		assertEquals(List.of(), contacts.rows("SELECT title FROM groups"));
		assertEquals(List.of("添加群组"), ContactsScreensTest.titles(screen));
	}

	/** The add list offers only contacts with a number that are in no group. */
	@Test
	public void membersAreAddedAndRemovedThroughTheContactList() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		contacts.add("无号码");
		ContactGroups screen = open(ContactGroups.class, null);
		Finger.tap(list(screen), 0);
		ContactsFixture.type("家人");
		Finger.tap(list(screen), 0);
		tapMenu(screen, R.string.add_members);
		ContactList add = open(ContactList.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		ContactsScreensTest.settle();
		assertTrue(heard().contains("选择联系人界面,共2个联系人"));
		Finger.tap(add.gestureListView, 1);
		assertTrue(heard().contains("选中李四"));
		Finger.swipe(add, 300, 0);
		answer(screen, shadowOf(add).getResultCode(), null);
		assertEquals(List.of("添加成功"), heard());
		assertEquals(List.of("李四|1"), contacts.rows(MEMBERS));
		tapMenu(screen, R.string.remove_members);
		ContactList remove = open(ContactList.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		ContactsScreensTest.settle();
		assertTrue(heard().contains("选择联系人界面,共1个联系人"));
		Finger.tap(remove.gestureListView, 0);
		Finger.swipe(remove, 300, 0);
		answer(screen, shadowOf(remove).getResultCode(), null);
		assertTrue(heard().contains("移除成功"));
		assertEquals(List.of(), contacts.rows(MEMBERS));
	}

	@Test
	public void groupSmsUnselectAllAfterOneThenAllLeavesNoneSelected() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		ContactGroups screen = open(ContactGroups.class, null);
		Finger.tap(list(screen), 0);
		ContactsFixture.type("家人");
		Finger.tap(list(screen), 0);
		tapMenu(screen, R.string.add_members);
		ContactList add = open(ContactList.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		ContactsScreensTest.settle();
		Finger.tap(add.gestureListView, 0);
		Finger.tap(add.gestureListView, 1);
		Finger.swipe(add, 300, 0);
		answer(screen, shadowOf(add).getResultCode(), null);
		tapMenu(screen, R.string.groups_sms);
		ContactList send = open(ContactList.class, shadowOf(screen).getNextStartedActivity());
		ContactsScreensTest.settle();
		Finger.tap(send.gestureListView, 1);
		Finger.tap(send.gestureListView, 0); // select all
		Finger.tap(send.gestureListView, 0); // unselect all
		assertEquals(List.of(), ContactList.selectedContacts);
		heard();
		Finger.swipe(send, 300, 0);
		assertEquals(List.of("你未选中任何联系人,请选择联系人！"), heard());
	}
}
