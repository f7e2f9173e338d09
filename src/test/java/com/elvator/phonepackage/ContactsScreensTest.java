package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.editor.DMEditorHelps;
import com.elvator.editor.DMEditorSettings;
import com.elvator.editor.MainActivity;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.Stores;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The launcher menu and the contact screens: browse, search, a contact's menu, delete. */
public class ContactsScreensTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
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
	public void screensOtherAppsStartAreOpenToThemAndTheEditorHasItsOwnEntry() throws Exception {
		for (Class<?> screen : List.of(ContactImport.class, ContactExport.class, ContactExportActivity.class,
				AddContactActivity.class, HangOffSmsManager.class, DMEditorSettings.class, DMEditorHelps.class)) {
			assertTrue(screen.getName(), app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> entries = new ArrayList<>();
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			entries.add(entry.activityInfo.name);
		}
		assertTrue(entries.containsAll(List.of(DMTXMainActivity.class.getName(), MainActivity.class.getName())));
	}

	@Test
	public void aRowNotReadBeforeItIsTappedActsOnItsContact() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		ContactList pick = open(ContactList.class, new Intent().putExtra("InvokeType", 2)); // the phone screen's contact pick
		settle();
		Finger.tap(list(pick), 2); // a placeholder until the tap reads it
		assertEquals("13800000022", shadowOf(app).getNextStartedActivity().getStringExtra("PhoneNumber"));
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

	@Test
	public void searchListsTheMatchesAndASingleHitOpensItsMenu() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("张三丰", "13800000033");
		contacts.add("李四", "13800000022");
		ContactActivity home = open(ContactActivity.class, null);
		Finger.tap(list(home), 0);
		ContactListSearch search = open(ContactListSearch.class, shadowOf(home).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_src_text)).setText(" 张三 ");
		search.findViewById(R.id.bt_ok).performClick();
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals("张三", found.getStringExtra("Uname"));
		assertTrue(search.isFinishing());
		heard();
		ContactList hits = open(ContactList.class, found);
		settle();
		assertEquals(List.of("联系人列表界面,共2个联系人"), heard());
		hits.replaceDummy(0, 2);
		assertEquals(List.of("张三", "张三丰"), titles(hits));
		ContactList one = open(ContactList.class, new Intent().putExtra("Uname", "李四"));
		settle();
		assertEquals(2, one.level);
		assertEquals("给李四发信息", titles(one).get(2));
	}

	@Test
	public void aContactsMenuActsOnItAndShowsItsDetails() throws Exception {
		contacts.add("张三", "138 0000 0011", "010-1234");
		ContactList screen = open(ContactList.class, null);
		settle();
		heard();
		Finger.tap(screen.gestureListView, 0);
		assertEquals(List.of("张三,[n1]13800000011,0101234", "联系人操作界面"), heard());
		assertEquals(List.of("卡一呼叫张三", "卡二呼叫张三", "给张三发信息", "编辑张三", "删除张三", "复制张三", "分享张三",
				"查看张三的详情", "设为或取消常用联系人", "黑名单设置"), titles(screen));
		tapMenu(screen, R.string.contactdetail);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentDetailEditor.class.getName(), detail.getComponent().getClassName());
		assertEquals("姓名:张三\n电话号码:13800000011\n电话号码:0101234\n存在手机上", detail.getStringExtra("ContentDetail"));
	}

	@Test
	public void aRingtoneFromTheSystemListIsSetForTheContact() throws Exception {
		host.settings.put("PhoneAppIsEvaluation", false); // the host's full version offers a ringtone per contact
		Stores.media();
		contacts.add("张三", "13800000011");
		ContactList screen = open(ContactList.class, null);
		settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.contactringtone);
		RingtonePickerActivity picker = open(RingtonePickerActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		Finger.tap(list(picker), 2);
		Finger.tap(list(picker), 1);
		heard();
		answer(screen, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(List.of("设置成功"), heard());
		assertEquals(List.of("content://media/external/audio/media/2"), contacts.rows("SELECT custom_ringtone FROM contacts"));
		assertEquals("晨光", ((MenuItem) screen.items.get(titles(screen).indexOf("来电铃声"))).description);
	}

	@Test
	public void deletingAContactAsksFirst() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		ContactList screen = open(ContactList.class, null);
		settle();
		Finger.tap(screen.gestureListView, 0);
		tapMenu(screen, R.string.contactdelete);
		heard();
		assertEquals("确定删除张三吗？", ContactsFixture.confirm(screen, 1));
		assertTrue(heard().contains("已取消删除"));
		tapMenu(screen, R.string.contactdelete);
		ContactsFixture.confirm(screen, 0);
		settle();
		assertTrue(heard().containsAll(List.of("删除成功", "联系人列表界面,共1个联系人")));
		assertEquals(List.of("李四"), contacts.rows("SELECT display_name FROM contacts"));
	}
}
