package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Contacts backed up to and brought back from contacts.vcf on the storage.
 * The export closes the provider's vCard descriptors: the test JVM needs
 * --add-opens java.base/java.io=ALL-UNNAMED for Robolectric to close them.
 */
public class ContactsVcardTest extends AppTest {
	private ContactsProviderFixture contacts;

	@Before
	public void phone() {
		contacts = ContactsFixture.phone(app);
	}

	@Test
	public void exportWritesEveryContactWithANumber() throws Exception {
		contacts.add("张三", "13800000011");
		contacts.add("李四", "13800000022");
		contacts.add("无号码");
		ContactExport ask = open(ContactExport.class, null);
		assertEquals("确定要导出联系人吗?", ContactsFixture.confirm(ask, 0));
		ContactExportActivity screen = open(ContactExportActivity.class, shadowOf(ask).getNextStartedActivity());
		ContactsScreensTest.settle();
		assertTrue(heard().contains("成功导出[n2]2条联系人"));
		assertEquals("100%", ((TextView) screen.findViewById(R.id.textView3)).getText().toString());
		assertTrue(screen.isFinishing());
		String vcf = new String(Files.readAllBytes(new File(storage, "contacts.vcf").toPath()), StandardCharsets.UTF_8);
		assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
		assertTrue(vcf, vcf.contains("FN:张三\r\nTEL;TYPE=CELL:13800000011") && vcf.contains("FN:李四"));
	}

	@Test
	public void importAddsTheCardsNotYetInTheContacts() throws Exception {
		contacts.add("张三", "13800000011");
		Files.write(new File(storage, "contacts.vcf").toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:王;五;;;\r\nFN:王五\r\n"
				+ "TEL;TYPE=CELL:139-0000-0005\r\nEMAIL:wangwu@example.com\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:张三\r\nTEL:13800000011\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
		ContactImport files = open(ContactImport.class, null);
		assertEquals(List.of("contacts.vcf", "查找文件"), ContactsScreensTest.titles(files));
		Finger.tap(list(files), 0);
		assertEquals("确定要导入contacts.vcf到本机吗?", ContactsFixture.confirm(files, 0));
		ContactExportActivity screen = open(ContactExportActivity.class, shadowOf(files).getNextStartedActivity());
		ContactsScreensTest.settle();
		assertTrue(heard().contains("导入成功[n2]新增1条联系人"));
		assertTrue(screen.isFinishing());
		assertEquals(List.of("张三|13800000011", "王五|139-0000-0005", "王五|wangwu@example.com"),
				contacts.rows("SELECT display_name, data1 FROM data_view WHERE mimetype <> 'vnd.android.cursor.item/name'"));
	}

	@Test
	public void importGivesACardNoNameOrEmailOfTheCardBeforeIt() throws Exception {
		Files.write(new File(storage, "contacts.vcf").toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:王五\r\nTEL:13900000005\r\n"
				+ "EMAIL:wangwu@example.com\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:赵六\r\nTEL:13900000006\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nTEL:13900000007\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
		ContactImport files = open(ContactImport.class, null);
		Finger.tap(list(files), 0);
		ContactsFixture.confirm(files, 0);
		open(ContactExportActivity.class, shadowOf(files).getNextStartedActivity());
		ContactsScreensTest.settle();
		assertEquals(List.of("王五|13900000005", "王五|wangwu@example.com", "赵六|13900000006"),
				contacts.rows("SELECT display_name, data1 FROM data_view WHERE mimetype <> 'vnd.android.cursor.item/name'"));
		assertTrue(heard().contains("导入成功[n2]新增2条联系人"));
	}
}
