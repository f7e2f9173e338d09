package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.Stores;
import com.elvator.support.ViewIds;
import com.elvator.support.file.DirectorySelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

public class EditorTextTest extends AppTest {
	/** Opens the editor as the SMS and contact screens do, through launchWithContent. */
	ContentDetailEditor launchWithContent(String content) {
		DialogActivity caller = open(DialogActivity.class, null);
		heard();
		ContentDetailEditor.launchWithContent(caller, content, "短信内容界面");
		return open(ContentDetailEditor.class, shadowOf(app).getNextStartedActivity());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The list of the open NavigationDialog (under an input dialog that was shown later). */
	static CommonGestureListView menu() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof NavigationDialog && dialog.isShowing()) {
				return dialog.findViewById(IdRes.listViewId);
			}
		}
		return null;
	}

	static void type(String text) {
		EditText field = Finger.dialog().findViewById(ViewIds.editText);
		field.setText(text);
		Finger.dialog().findViewById(ViewIds.rightLabel).performClick();
	}

	/** Past the editor's one-second guard against repeated back presses. */
	void back(Activity screen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsTheTextAndMovesByCharacterAndSegment() {
		ContentDetailEditor editor = launchWithContent("你好。世界！再见");
		assertEquals(List.of("短信内容界面：你好。世界！再见"), heard());
		Finger.swipe(editor, 300, 0);
		Finger.swipe(editor, 0, 300);
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertEquals(List.of("好", "世界！", "界"), heard());
		Finger.swipe(editor, 0, 300);
		Finger.swipe(editor, 0, 300);
		assertEquals(List.of("再见", "再见,已到末尾"), heard());
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertEquals(List.of("见", "已到末尾,共8个字符"), heard());
	}

	@Test
	public void handsTheTextBackWhenStartedForAResult() {
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent()
				.putExtra("ContentDetail", "原文").putExtra("RequestResult", true));
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_CENTER, false);
		assertTrue(editor.editText.isTextInput());
		editor.editText.append("已改");
		back(editor);
		assertTrue("the first back only ends editing", !editor.editText.isTextInput() && !editor.isFinishing());
		back(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("原文已改", shadowOf(editor).getResultIntent().getStringExtra("ContentDetail"));
	}

	@Test
	public void readsAGbkFileAndSavesTheChangeAfterConfirmation() throws Exception {
		File file = new File(storage, "Download/旧文.txt");
		Files.write(file.toPath(), "第一行\n第二行".getBytes(Charset.forName("GBK")));
		ContentDetailEditor.launchForFile(open(DialogActivity.class, null), file);
		ContentDetailEditor editor = open(ContentDetailEditor.class, shadowOf(app).getNextStartedActivity());
		waitFor(() -> editor.editText.length() > 0);
		assertTrue(heard().contains("文档编辑器界面：第一行\n第二行"));
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		Finger.key(editor, KeyEvent.KEYCODE_DEL, false);
		assertTrue(heard().contains("删除一"));
		back(editor);
		assertTrue(heard().contains("当前内容已经被修改，确定保存吗？保存后，原有内容将被覆盖，不可撤销。,右滑确定,左滑取消"));
		Finger.swipe(editor, 300, 0);
		assertEquals("第行\n第二行", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(heard().contains("保存成功") && editor.isFinishing());
	}

	@Test
	public void reopensAFileWhereTheReadingStopped() throws Exception {
		Intent intent = new Intent().putExtra("ContentFile", new File(storage, "Download/notes.txt").getPath())
				.putExtra("EnterString", "文档编辑器界面");
		ActivityController<ContentDetailEditor> first = Robolectric.buildActivity(ContentDetailEditor.class, intent).setup();
		waitFor(() -> first.get().editText.length() > 0);
		Finger.key(first.get(), KeyEvent.KEYCODE_DPAD_RIGHT, false);
		first.pause();
		heard();
		ContentDetailEditor again = open(ContentDetailEditor.class, intent);
		waitFor(() -> again.editText.length() > 0);
		assertEquals(1, again.editText.getSelectionStart());
		assertEquals(List.of("文档编辑器界面：好\n"), heard());
	}

	@Test
	public void newTextIsSavedUnderATitleInAChosenFolder() throws Exception {
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", ""));
		assertTrue(editor.editText.isTextInput());
		editor.editText.append("会议改到周五。请带材料");
		back(editor);
		back(editor);
		Finger.swipe(editor, 300, 0);
		type("");
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(DirectorySelector.class.getName(), pick.getComponent().getClassName());
		assertEquals("会议改到周五.txt", pick.getStringExtra("FileName"));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("FilePathName", new File(storage, "Download").getAbsolutePath()));
		assertEquals("会议改到周五。请带材料", new String(Files.readAllBytes(new File(storage, "Download/会议改到周五.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(editor.isFinishing());
	}

	/** The store's rows with the columns joined by '|'. */
	static List<String> rows(String uri, String... columns) {
		List<String> rows = new java.util.ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), columns, null, null, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "|" + c.getString(1));
			}
		}
		return rows;
	}

	@Test
	public void savedAsANoteUnderATitleAndChangedInThatNote() {
		Stores.notesAndClips(null);
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", "明天九点开会"));
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		Finger.tap(menu(), 4);
		Finger.tap(menu(), 0);
		type("会议");
		assertTrue(heard().contains("已保存,记事编辑器界面"));
		Finger.key(editor, KeyEvent.KEYCODE_BACK, false); // the menu is still open at its save page
		Finger.key(editor, KeyEvent.KEYCODE_BACK, false);
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_CENTER, false);
		editor.editText.getText().replace(2, 3, "十");
		back(editor);
		back(editor);
		Finger.swipe(editor, 300, 0);
		assertEquals(List.of("会议|明天十点开会"), rows("content://dmnote/note", "title", "content"));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void findsAndReplacesThroughTheEditMenu() {
		ContentDetailEditor editor = launchWithContent("苹果很甜。\n梨也很甜，苹果更甜");
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		assertTrue(heard().contains("超级编辑菜单"));
		Finger.tap(menu(), 3);
		Finger.tap(menu(), 0);
		type("苹果");
		assertTrue(heard().contains("共找到2条结果。"));
		assertEquals(2, menu().getAdapter().getCount());
		Finger.tap(menu(), 1);
		assertNull(menu());
		assertEquals(11, editor.editText.getSelectionStart());
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		Finger.tap(menu(), 3);
		Finger.tap(menu(), 1);
		type("很甜");
		type("真甜");
		Finger.tap(menu(), 0);
		assertEquals("苹果真甜。\n梨也很甜，苹果更甜", editor.editText.getText().toString());
		assertTrue(heard().contains("已替换"));
	}

	@Test
	public void findingAnEmptyWordEndsWithNothingFound() {
		ContentDetailEditor editor = launchWithContent("苹果很甜");
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		Finger.tap(menu(), 3);
		Finger.tap(menu(), 0);
		// a search that never ends ignores @Test(timeout)'s interrupt and only runs out of memory a minute later
		Thread user = Thread.currentThread();
		Timer watchdog = new Timer(true);
		watchdog.schedule(new TimerTask() { @Override public void run() { user.stop(); } }, 10000);
		type("");
		watchdog.cancel();
		assertTrue(heard().contains("没有找到"));
	}

	@Test
	public void decliningToSaveANewTextLeavesTheEditor() {
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", ""));
		editor.editText.append("会议改到周五");
		back(editor);
		back(editor);
		assertTrue(heard().contains("您已经对内容进行了修改，是否现在保存?,右滑确定,左滑取消"));
		Finger.swipe(editor, -300, 0);
		assertTrue("declining leaves the editor", editor.isFinishing());
	}

	@Test
	public void offersToDialANumberUnderTheCursor() {
		ContentDetailEditor editor = launchWithContent("电话13812345678");
		for (int i = 0; i < 2; i++) {
			Finger.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, false);
		}
		assertTrue(heard().contains("13812345678"));
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		assertTrue(heard().contains("快捷操作菜单"));
		Finger.tap(menu(), 0);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
		assertNotNull(menu());
	}
}
