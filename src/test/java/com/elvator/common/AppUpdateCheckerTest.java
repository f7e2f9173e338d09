package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvator.common.util.ApkInfo;
import com.elvator.market.UpdateServer;
import com.elvator.phonepackage.DMTXMainActivity;
import com.elvator.start.AppTest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The launcher's update check against the local update server that the address settings point at. */
public class AppUpdateCheckerTest extends AppTest {
	@Test
	public void asksForTheNewVersionThenDownloadsItAndFailsTheDigestCheck() throws Exception {
		File update = new File("target", "update.apk");
		UpdateServer server = new UpdateServer(update, "修正了拨号。");
		try {
			host.settings.put("app_update_check_url", server.checkUrl());
			host.settings.put("app_update_getfullurl_url", server.fullUrl());
			DMTXMainActivity main = open(DMTXMainActivity.class, null);
			for (int i = 0; i < 250 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("检测到新版本1.1,\n修正了拨号。您确定要升级吗？",
					answer(main, Activity.RESULT_OK, null).getStringExtra("PromptString"));
			// the download thread's progress and end wait on the main looper: the file is whole, its size and package right
			File apk = new File(storage, "下载/Phone");
			for (int i = 0; i < 250 && apk.length() < update.length(); i++) {
				Thread.sleep(20);
			}
			assertEquals(update.length(), apk.length());
			assertEquals(app.getPackageName(), ApkInfo.parseApk(app, apk.getPath()).getPackageName());
			List<String> spoken = new ArrayList<>();
			for (int i = 0; i < 250 && !spoken.contains("下载失败，文件校验失败，请稍候再试！"); i++) {
				spoken.addAll(heard());
				Thread.sleep(20);
			}
			assertTrue(spoken.containsAll(List.of("开始下载", "下载失败，文件校验失败，请稍候再试！")));
			assertTrue(spoken.stream().anyMatch(s -> s.startsWith("已下载百分之")));
			assertFalse(apk.exists());
		} finally {
			server.stop();
		}
	}
}
