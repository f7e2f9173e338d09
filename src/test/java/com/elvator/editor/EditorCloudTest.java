package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.support.SignatureHelper;
import com.elvator.support.account.AccountSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The cloud clipboard runs against a local server that the editor's URL setting points at. */
public class EditorCloudTest extends AppTest {
	private HttpServer server;
	private final List<String> posts = new ArrayList<>();
	private volatile String answer = "{\"code\":200}";
	private final List<String> spoken = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/cloud/addorupdateclip.do", exchange -> {
			posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		host.settings.put("supperedit_cloud_clip_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/cloud/addorupdateclip.do");
		SignatureHelper.signature = new byte[] {7, 8, 9};
		AccountSession.getInstance().setAuthToken(null);
	}

	@After
	public void stopServer() {
		server.stop(0);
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
		assertEquals(1, posts.size());
		String post = posts.get(0);
		assertTrue(post, post.contains("content=明天九点开会") && post.contains("type=CLIP") && post.contains("token=token-1")
				&& post.contains("secret_key=" + SignatureHelper.signParams(app, java.util.Map.of("content", "明天九点开会",
						"type", "CLIP", "token", "token-1", "temp", post.replaceAll(".*temp=(\\d+).*", "$1")))));
	}

	@Test
	public void withoutAnAccountOpensTheChooserAndReportsAServerRefusal() throws Exception {
		syncFromTheMenu("内容");
		hear("您需要先登录到青禾账号");
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.elvator.dmaccount"}, false, null,
				"com.elvator.dmaccount", null, new android.os.Bundle()).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(posts.isEmpty());

		AccountSession.getInstance().setAuthToken("token-2");
		answer = "{\"code\":500}";
		ContentDetailEditor clip = open(ContentDetailEditor.class, new Intent().putExtra("ContentDetail", "旧短语")
				.putExtra("clipboard_type", 1).putExtra("_id", 5));
		clip.editText.getText().append("新");
		clip.onBackPressed();
		Finger.swipe(clip, 300, 0);
		hear("更新失败 :网络请求失败");
		assertTrue(posts.get(0), posts.get(0).contains("id=5") && posts.get(0).contains("type=SENTENCE"));
		assertTrue(!clip.isFinishing() && shadowOf(clip).getResultCode() != Activity.RESULT_OK);
	}
}
