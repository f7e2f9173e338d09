package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.elvator.cloud.CloudClipServer;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.start.Stores;
import com.elvator.support.SignatureHelper;
import com.elvator.support.account.AccountSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The cloud clipboard runs against the local server (CloudClipServer) that the editor's URL setting points at. */
public class EditorCloudTest extends AppTest {
	private CloudClipServer server;
	private final List<String> spoken = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = Stores.cloud(host);
		SignatureHelper.signature = new byte[] {7, 8, 9};
		AccountSession.getInstance().setAuthToken(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void hear(String line) throws InterruptedException {
		EditorTextTest.waitFor(() -> {
			spoken.addAll(heard());
			return spoken.contains(line);
		});
	}

	private ContentDetailEditor syncFromTheMenu(String text) {
		ContentDetailEditor editor = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", text));
		Finger.key(editor, KeyEvent.KEYCODE_MENU, true);
		Finger.tap(EditorTextTest.menu(), 4);
		Finger.tap(EditorTextTest.menu(), 2);
		return editor;
	}

	/** Opens the editor on a clip, adds to its text and confirms the update that back asks for. */
	private ContentDetailEditor changeAndConfirm(Intent clipExtras, String added) {
		ContentDetailEditor clip = open(ContentDetailEditor.class, clipExtras);
		clip.editText.getText().append(added);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the guard against repeated backs
		clip.onBackPressed();
		Finger.swipe(clip, 300, 0);
		return clip;
	}

	@Test
	public void signsInWithTheDeviceAccountThenUploadsTheText() throws Exception {
		AccountManager accounts = AccountManager.get(app);
		Account account = new Account("张三", "com.elvator.dmaccount");
		shadowOf(accounts).addAuthenticator("com.elvator.dmaccount");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "com.elvator.dmaccount", "token-1");
		syncFromTheMenu("明天九点开会");
		hear("同步成功");
		assertEquals("token-1", AccountSession.getInstance().getAuthToken());
		Map<String, String> clip = server.clips.get(1);
		assertEquals(List.of(1), List.copyOf(server.clips.keySet()));
		assertEquals(SignatureHelper.signParams(app, Map.of("content", "明天九点开会", "type", "CLIP", "token", "token-1",
				"temp", clip.get("temp"))), clip.get("secret_key"));
	}

	@Test
	public void withoutAnAccountOpensTheChooserAndReportsAServerRefusal() throws Exception {
		syncFromTheMenu("内容");
		hear("您需要先登录到青禾账号");
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.elvator.dmaccount"}, false, null,
				"com.elvator.dmaccount", null, new android.os.Bundle()).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

		AccountSession.getInstance().setAuthToken("token-2"); // phrase 5 is not on the server
		ContentDetailEditor clip = changeAndConfirm(new Intent().putExtra("ContentDetail", "旧短语")
				.putExtra("clipboard_type", 1).putExtra("_id", 5), "新");
		hear("更新失败 :网络请求失败");
		assertTrue(server.clips.isEmpty());
		assertTrue(!clip.isFinishing() && shadowOf(clip).getResultCode() != Activity.RESULT_OK);
	}

	@Test
	public void aLocalClipChangedInTheEditorIsUpdatedInTheInputMethodsStore() throws Exception {
		Stores.notesAndClips(null);
		ContentDetailEditor clip = changeAndConfirm(new Intent().putExtra("ContentDetail", "13800138000")
				.putExtra("clipboard_type", 0).putExtra("_id", 2), "0");
		hear("更新成功");
		assertEquals(List.of("1|会议改到周五下午三点", "2|138001380000", "3|北京市海淀区中关村大街1号"),
				EditorTextTest.rows("content://com.elvator.inputmethod/clips", "id", "content"));
		assertTrue(clip.isFinishing() && shadowOf(clip).getResultCode() == Activity.RESULT_OK);
	}

	@Test
	public void theClipboardEditorRemovesTheChangedClipAndCopiesTheNewText() throws Exception {
		Stores.notesAndClips(null);
		ContentDetailEditor clip = changeAndConfirm(new Intent().putExtra("ContentDetail", "13800138000")
				.putExtra("EnterString", "剪贴板编辑器界面"), "0");
		hear("更新成功。");
		assertEquals(List.of("1|会议改到周五下午三点", "3|北京市海淀区中关村大街1号"),
				EditorTextTest.rows("content://com.elvator.inputmethod/clips", "id", "content"));
		assertEquals("138001380000", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(clip.isFinishing());
	}
}
