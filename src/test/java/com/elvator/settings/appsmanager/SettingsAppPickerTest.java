package com.elvator.settings.appsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SettingsAppPickerTest extends AppTest {
	private void launcher(String label, String pkg, String activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.nonLocalizedLabel = label;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	/** The rows once the manager's worker has loaded the apps. */
	private static List<String> rows(DMAliasEditActivity screen, int count) throws InterruptedException {
		for (long end = SystemClock.uptimeMillis() + 5000; screen.items.size() < count && SystemClock.uptimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> rows = new ArrayList<>();
		for (ListItem item : screen.items) {
			rows.add(((MenuItem) item).item);
		}
		return rows;
	}

	@Test
	public void picksALaunchableAppAndHandsBackTheRequest() throws InterruptedException {
		launcher("记事本", "com.example.notes", "com.example.notes.Main");
		launcher("星桥通讯", "com.elvator.phonepackage", "com.elvator.phonepackage.DMTXMainActivity");
		launcher("星桥通讯", "com.elvator.phonepackage", "com.elvator.phonepackage.SmsActivity");
		DMAliasEditActivity screen = open(DMAliasEditActivity.class, null);
		assertEquals(List.of("记事本"), rows(screen, 1)); // first use: the list comes from the worker
		Finger.swipe(screen, -200, 0);
		assertTrue(screen.isFinishing()); // a left swipe gives up the choice
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		// the app's own entries are listed once, and the app manager always last
		screen = open(DMAliasEditActivity.class, new Intent().putExtra("is_dm", true).putExtra("func_id", 7)
				.putExtra("key_short_cut_save", "key_1"));
		assertEquals(List.of("星桥电话", "星桥短信", "星桥联系人", "星桥通话记录", "应用管理"), rows(screen, 5));
		Finger.tap(list(screen), 1);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(result.getBooleanExtra("is_dm", false));
		assertEquals(7, result.getIntExtra("func_id", 0));
		assertEquals("key_1", result.getStringExtra("key_short_cut_save"));
		AppInfo picked = (AppInfo) result.getSerializableExtra("val_app_info");
		assertEquals("com.elvator.phonepackage.SmsActivity", picked.activityName);
	}
}
