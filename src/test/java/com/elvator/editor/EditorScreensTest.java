package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.elvator.common.DialogActivity;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class EditorScreensTest extends AppTest {
	private static int row(List<ListItem> items, String title) {
		for (int i = 0; i < items.size(); i++) {
			if (title.equals(items.get(i).getCommonTitle())) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	@Test
	public void documentChooserOpensATextFileAndRemembersIt() {
		host.settings.put("supperedit_read_record", "{\"/sdcard/书.txt\":\"0,0,5\"}");
		MainActivity chooser = open(MainActivity.class, null); // reads before the host is bound
		assertEquals("存储卡1", chooser.items.get(0).getCommonTitle());
		Finger.tap(list(chooser), 0);
		Finger.tap(list(chooser), row(chooser.items, "Download"));
		Finger.tap(list(chooser), row(chooser.items, "notes.txt"));
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(ContentDetailEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals(new File(storage, "Download/notes.txt").getAbsolutePath(), edit.getStringExtra("ContentFile"));
		assertTrue(chooser.isFinishing());
		assertEquals("the earlier reading position stays", 5, new RecentFiles().getReadPosition(new File("/sdcard/书.txt"))[2]);

		MainActivity again = open(MainActivity.class, null);
		assertEquals(List.of("打开", "notes.txt"), List.of(again.items.get(0).getCommonTitle(), again.items.get(1).getCommonTitle()));
	}

	@Test
	public void recentFilesKeepFiftyAndSendOtherDocumentsToANewEnoughNotepad() {
		Activity caller = open(DialogActivity.class, null);
		RecentFiles history = new RecentFiles();
		for (int i = 0; i <= 50; i++) {
			history.addHistory("/sdcard/" + i + ".txt");
		}
		history.saveReadPosition(new File("/sdcard/1.txt"), 0, 100, 7);
		history.addHistory("/sdcard/1.txt");
		history.addHistory("/sdcard/new.txt");
		RecentFiles stored = new RecentFiles();
		assertEquals(50, stored.getHistory().size());
		assertEquals(List.of("/sdcard/new.txt", "/sdcard/1.txt"), stored.getHistory().subList(0, 2));
		assertFalse("the oldest left", stored.getHistory().contains("/sdcard/0.txt"));
		assertEquals(7, stored.getReadPosition(new File("/sdcard/1.txt"))[2]);

		PackageInfo notepad = new PackageInfo();
		notepad.packageName = "com.elvator.notepad";
		notepad.setLongVersionCode(4119);
		shadowOf(app.getPackageManager()).installPackage(notepad);
		assertFalse(stored.openFile(caller, "/sdcard/书.pdf"));
		assertTrue(heard().contains("请安装新版晨光笔记后再试!"));
		notepad.setLongVersionCode(4120);
		shadowOf(app.getPackageManager()).installPackage(notepad);
		assertTrue(stored.openFile(caller, "/sdcard/书.pdf"));
		assertEquals("/sdcard/书.pdf", shadowOf(app).getNextStartedActivity().getStringExtra("BookPathName"));
	}

	@Test
	public void settingsToggleEmptyLinesStoreTheFontAndDisableASplitMode() {
		DMEditorSettings settings = open(DMEditorSettings.class, null);
		assertEquals(4, settings.items.size());
		Finger.tap(list(settings), 1);
		assertEquals(false, host.settings.get("supperedit_skip_empty_line"));
		assertEquals("关闭", ((MenuItem) settings.items.get(1)).description);
		Finger.tap(list(settings), 3);
		Finger.tap(list(settings), 1);
		assertEquals(32, host.settings.get("supperedit_text_size"));
		assertEquals(1, settings.level);
		Finger.tap(list(settings), 0);
		Finger.tap(list(settings), 0);
		Finger.tap(list(settings), 0);
		assertTrue(heard().contains("已停用"));
		assertTrue(((String) host.settings.get("supperedit_all_custom_split_modes")).startsWith("[{\"name\":\"方案1\",\"seperator\":\"，,、。.！!？?；;：:—\\n…\",\"valid\":false}"));

		DMEditorSettings.start(settings, true);
		DMEditorSettings teleprompter = open(DMEditorSettings.class, shadowOf(app).getNextStartedActivity());
		assertEquals("提词器设置界面", ((com.elvator.support.ui.FormListHandler) teleprompter.stackFrames.get(0)).getForm().getTitle());
		Finger.tap(list(teleprompter), 0);
		Finger.tap(list(teleprompter), 2);
		assertEquals(0, host.settings.get("supperedit_teleprompter_tts"));
	}

	@Test
	public void longLeftInTheEditorOpensTheSettingsWhoseFontItTakesOnReturn() {
		ActivityController<ContentDetailEditor> editor = Robolectric.buildActivity(ContentDetailEditor.class,
				new Intent().putExtra("ContentDetail", "你好")).setup();
		Finger.key(editor.get(), KeyEvent.KEYCODE_DPAD_LEFT, true);
		DMEditorSettings settings = open(DMEditorSettings.class, shadowOf(app).getNextStartedActivity());
		assertEquals("超级编辑器设置界面", settings.stackFrames.get(0).title.replace(",", ""));
		Finger.tap(list(settings), 3);
		Finger.tap(list(settings), 1);
		editor.pause().resume();
		assertEquals(32f, editor.get().editText.getTextSize(), 0f);
	}

	@Test
	public void helpListsTheZippedTextsAndOpensOneInTheEditor() {
		DMEditorHelps helps = open(DMEditorHelps.class, null);
		assertEquals(3, helps.items.size());
		assertEquals("1.手势与按键.txt", helps.items.get(0).getCommonTitle());
		Finger.tap(list(helps), 2);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertTrue(edit.getStringExtra("ContentDetail").startsWith("提词器\n音量下键"));
	}

	private static List<MenuItem> pieces(TextSplitter splitter, String text) {
		List<MenuItem> items = new ArrayList<>();
		splitter.splitText(null, text, splitter.getCurrentSplitMode().getReg(), result -> items.addAll((List<MenuItem>) result));
		return items;
	}

	@Test
	public void splitterCutsAtTheModesMarksAndSkipsBlankPieces() {
		TextSplitter splitter = new TextSplitter(false);
		List<MenuItem> items = pieces(splitter, "第一句。\n\n  \n第二句！第三句");
		assertEquals(3, items.size());
		assertEquals(List.of("第一句。", "第二句！", "第三句"), List.of(items.get(0).item, items.get(1).item, items.get(2).item));
		assertEquals(List.of(0, 9, 13), List.of(items.get(0).position, items.get(1).position, items.get(2).position));
		splitter.toggleSkipEmptyLine();
		assertEquals("  \n", pieces(splitter, "第一句。\n\n  \n第二句！第三句").get(1).item);
	}

	@Test
	public void teleprompterStepsWithVolumeKeysPlaysOnAndReturnsTheFocus() {
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", "甲句。乙句。丙句。"));
		Finger.key(editor, KeyEvent.KEYCODE_DPAD_DOWN, false);
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		Finger.tap(EditorTextTest.menu(), 5);
		Finger.tap(EditorTextTest.menu(), 3);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(1, start.getIntExtra("focusIndex", -1));
		heard();
		TeleprompterActivity prompter = open(TeleprompterActivity.class, start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(List.of("题词器界面,，共3项", "乙句。"), heard());
		Finger.key(prompter, KeyEvent.KEYCODE_VOLUME_DOWN, false);
		assertEquals(List.of("[m4][s4][v8][t5][n0][h0][f1][e0]丙句。"), heard());
		assertFalse("one piece per press", prompter.isReading());
		Finger.key(prompter, KeyEvent.KEYCODE_VOLUME_UP, false);
		Finger.key(prompter, KeyEvent.KEYCODE_VOLUME_UP, false);
		Finger.key(prompter, KeyEvent.KEYCODE_VOLUME_DOWN, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000 * 3));
		assertEquals(List.of("乙句。", "甲句。", "甲句。", "乙句。", "丙句。"), strip(heard()));
		prompter.onBackPressed();
		assertEquals(6, shadowOf(prompter).getResultIntent().getIntExtra("focusIndex", -1));
		shadowOf(editor).receiveResult(start, Activity.RESULT_OK, shadowOf(prompter).getResultIntent());
		assertEquals(6, editor.editText.getSelectionStart());
	}

	@Test
	public void theEnginesCompletionOnItsOwnThreadAdvancesReadingOnTheMainThread() throws Exception {
		host.settings.put("supperedit_teleprompter_tts", 2); // the phone's own speech engine
		host.settings.put("supperedit_teleprompter_delay", 0);
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent());
		TextSplitter splitter = new TextSplitter(false); // with the speech host bound by now
		TeleprompterActivity.start(editor, splitter, pieces(splitter, "甲句。乙句。"), -1, 0);
		TeleprompterActivity prompter = open(TeleprompterActivity.class, shadowOf(app).getNextStartedActivity());
		// held down long enough, with the engine's own completion of the first piece still queued
		prompter.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		prompter.dispatchKeyEvent(new KeyEvent(0, 900, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 1));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("甲句。", shadowOf(tts).getLastSpokenText());
		Thread engine = new Thread(() -> shadowOf(tts).getUtteranceProgressListener().onDone("0"));
		engine.start();
		engine.join();
		assertEquals("not on the engine's thread", "甲句。", shadowOf(tts).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("乙句。", shadowOf(tts).getLastSpokenText());
	}

	private static List<String> strip(List<String> lines) {
		List<String> out = new ArrayList<>();
		for (String line : lines) {
			out.add(line.replaceFirst("^(\\[\\w\\d+\\])+", ""));
		}
		return out;
	}
}
