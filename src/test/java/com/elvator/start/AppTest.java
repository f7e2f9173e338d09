package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.phoneapp.SpeakServiceStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A run of the app with the speech host stand-in and a storage; screens are opened as another app opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected SpeakServiceStandIn host;
	protected File storage;

	@Before
	public final void startDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = StandIns.install(app);
		host.out = new java.io.PrintStream(new java.io.ByteArrayOutputStream());
		storage = StandIns.storage();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent extras) {
		Intent intent = new Intent(app, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** What was spoken since the last call, "[dm7]" prefixes removed. */
	protected List<String> heard() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<>();
		synchronized (host.spoken) {
			for (String s : host.spoken) {
				lines.add(s.replaceFirst("^\\[dm\\d+\\]", ""));
			}
			host.spoken.clear();
		}
		return lines;
	}

	protected static CommonGestureListView list(ListTouchFormActivity screen) {
		return screen.gestureListView;
	}

	/** Taps the menu row with the string id; fails when the menu has none. */
	protected static void tapMenu(ListTouchFormActivity screen, int id) {
		for (int i = 0; i < screen.items.size(); i++) {
			ListItem item = screen.items.get(i);
			if (item instanceof MenuItem && ((MenuItem) item).position == id) {
				Finger.tap(list(screen), i);
				return;
			}
		}
		throw new AssertionError("no row " + screen.getString(id));
	}

	/** Answers the screen's last request with the result code and data. */
	protected static Intent answer(Activity screen, int resultCode, Intent data) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}
}
