package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.CommonItem;
import com.elvator.common.view.CommonListView;
import com.elvator.market.UpdateServer;
import com.elvator.phoneapp.SpeakServiceStandIn;
import com.elvator.phonepackage.ContactsFixture;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device around the app for `./start`: reads commands from standard input, plays the finger, the
 * keys and the launcher, follows the screens the app opens and prints what is shown and spoken.
 * Commands: tap N, swipe left|right|up|down, key NAME [long], type TEXT, back,
 * launch CLASS [k=v ...], broadcast ACTION [k=v ...], quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("start.update", String.valueOf(Arrays.asList(args).contains("update")));
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.out.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** One screen on the back stack, with the request code its opener gave (-1: no result wanted). */
	private record Screen(ActivityController<? extends Activity> controller, int requestCode) {}

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private final List<Screen> screens = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private SpeakServiceStandIn host;
	private int toasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = StandIns.install(app);
		host.out = new PrintStream(heard, true, "UTF-8");
		// stubs/com/elvator/market: with `./start update` it offers the build's next version, else the app's own
		File offered = new File("target", Boolean.getBoolean("start.update") ? "update.apk" : "resources.ap_");
		UpdateServer updates = new UpdateServer(offered, "本机构建的更新包。");
		host.settings.put("app_update_check_url", updates.checkUrl());
		host.settings.put("app_update_getfullurl_url", updates.fullUrl());
		ContactsFixture.phone(app); // a dual-SIM phone with its contacts and SIM phone books
		Stores.callLog();
		Stores.messages();
		StandIns.storage();
		Stores.media();
		Stores.notesAndClips(host.out);
		Stores.cloud(host);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, "com.elvator.phonepackage.DMTXMainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		step(() -> open(launcher, -1));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			String name = line.split("\\s+", 2)[0], rest = line.substring(name.length()).trim();
			step(() -> command(name, rest));
		}
		while (!screens.isEmpty()) {
			screens.remove(screens.size() - 1).controller().close();
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Does one step, lets the app settle and shows the screen; a crash is reported, not fatal. */
	private void step(Step step) {
		try {
			step.run();
			settle();
		} catch (Exception | Error e) {
			out.println("error: " + e);
			e.printStackTrace();
		}
		try {
			show();
		} catch (Exception | Error e) {
			out.println("error: " + e);
			e.printStackTrace();
		}
	}

	private Activity current() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller().get();
	}

	private void command(String name, String rest) throws Exception {
		Activity a = current();
		String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (name) {
		case "launch":
			open(extras(new Intent().setClassName(app, words[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), words), -1);
			return;
		case "broadcast":
			app.sendBroadcast(extras(new Intent(words[0]), words));
			return;
		}
		if (a == null) {
			out.println("error: no screen (use launch CLASS)");
			return;
		}
		switch (name) {
		case "tap":
			View top = Finger.dialog() != null ? Finger.dialog().getWindow().getDecorView() : a.getWindow().getDecorView();
			if (!Finger.tap(first(top, AbsListView.class), Integer.parseInt(words[0]) - 1)) {
				out.println("error: no item " + words[0]);
			}
			break;
		case "swipe":
			int dx = words[0].equals("left") ? -200 : words[0].equals("right") ? 200 : 0;
			int dy = words[0].equals("up") ? -200 : words[0].equals("down") ? 200 : 0;
			if (dx == 0 && dy == 0) {
				out.println("error: swipe left|right|up|down");
			} else {
				Finger.swipe(a, dx, dy);
			}
			break;
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[0].toUpperCase());
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				out.println("error: unknown key");
			} else {
				Finger.key(a, code, words.length > 1 && words[1].equals("long"));
			}
			break;
		case "type":
			Dialog dialog = Finger.dialog();
			View focus = dialog != null ? dialog.getCurrentFocus() : a.getCurrentFocus();
			EditText field = focus instanceof EditText ? (EditText) focus : dialog != null
					? first(dialog.getWindow().getDecorView(), EditText.class) : first(a.getWindow().getDecorView(), EditText.class);
			if (field == null) {
				out.println("error: no text field");
			} else {
				int s = Math.max(0, field.getSelectionStart()), e = Math.max(0, field.getSelectionEnd());
				field.getText().replace(Math.min(s, e), Math.max(s, e), rest);
			}
			break;
		case "back":
			if (Finger.dialog() != null) {
				Finger.dialog().onBackPressed();
			} else {
				a.onBackPressed();
			}
			break;
		default:
			out.println("error: commands are tap N, swipe left|right|up|down, key NAME [long], type TEXT, back, "
					+ "launch CLASS [k=v ...], broadcast ACTION [k=v ...], quit");
		}
	}

	/** Adds k=v words (after the first) as extras: an int when the value is one, else a string. */
	private static Intent extras(Intent intent, String[] words) {
		for (int i = 1; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			String v = kv.length > 1 ? kv[1] : "";
			try {
				intent.putExtra(kv[0], Integer.parseInt(v));
			} catch (NumberFormatException e) {
				intent.putExtra(kv[0], v);
			}
		}
		return intent;
	}

	/** Runs posted work and follows what the app started or finished until nothing changes. */
	private void settle() throws InterruptedException {
		for (boolean changed = true; changed; ) {
			awaitUpdate();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			changed = false;
			List<IntentForResult> started = new ArrayList<>();
			for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
				started.add(0, r);
			}
			shadowOf(app).clearNextStartedActivities();
			for (IntentForResult r : started) {
				changed |= open(r.intent, r.requestCode);
			}
			List<Intent> serviceIntents = shadowOf(app).getAllStartedServices();
			shadowOf(app).clearStartedServices();
			for (Intent intent : serviceIntents) {
				changed |= startService(intent);
			}
			Activity a = current();
			if (a != null && a.isFinishing()) {
				finishTop();
				changed = true;
			}
		}
	}

	/** Lets the update check or download end on its thread (up to 10 s): its answer comes to the main looper. */
	private static void awaitUpdate() throws InterruptedException {
		for (int i = 0; i < 500 && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.map(StackTraceElement::getClassName).anyMatch(c -> c.equals("com.elvator.common.UpdateCheckTask")
						|| c.equals("com.elvator.common.FileDownloader")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The class of this app that the intent starts, or null when it is for another app. */
	private Class<?> ours(Intent intent, Class<?> kind) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = kind == Activity.class ? app.getPackageManager().resolveActivity(intent, 0)
					: app.getPackageManager().resolveService(intent, 0);
			ComponentInfo ci = info == null ? null : info.activityInfo != null ? info.activityInfo : info.serviceInfo;
			component = ci == null ? null : new ComponentName(ci.packageName, ci.name);
		}
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return null;
		}
		try {
			Class<?> c = Class.forName(component.getClassName());
			return kind.isAssignableFrom(c) ? c : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean open(Intent intent, int requestCode) {
		Class<?> c = ours(intent, Activity.class);
		if (c == null) {
			printIntent(intent);
			return false;
		}
		ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller();
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) c, intent);
		controller.setup();
		screens.add(new Screen(controller, requestCode));
		if (below != null) {
			below.stop();
		}
		return true;
	}

	/** The top screen finished: it goes, the one below gets its result and comes back. */
	private void finishTop() {
		Screen top = screens.remove(screens.size() - 1);
		Activity done = top.controller().get();
		out.println("closed: " + done.getClass().getName() + " (result " + shadowOf(done).getResultCode() + ")");
		top.controller().pause();
		if (!screens.isEmpty()) {
			ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller();
			if (top.requestCode() >= 0) {
				shadowOf(below.get()).callOnActivityResult(top.requestCode(), shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			below.restart().resume().topActivityResumed(true);
		}
		top.controller().stop().destroy();
	}

	@SuppressWarnings("unchecked")
	private boolean startService(Intent intent) {
		Class<?> c = ours(intent, Service.class);
		if (c == null) {
			boolean spoken = false;
			for (String key : new String[] {"speakNow", "speakNowToEnd", "speakNowWithExplanation"}) {
				if (StandIns.HOST.equals(intent.getPackage()) && intent.getStringExtra(key) != null) {
					host.say(intent.getStringExtra(key));
					spoken = true;
				}
			}
			if (!spoken && (!StandIns.HOST.equals(intent.getPackage()) || intent.getExtras() != null)) {
				printIntent(intent); // a bind of the speech host carries no extras and is not shown
			}
			return false;
		}
		ServiceController<? extends Service> controller = services.get(c);
		if (controller == null) {
			services.put(c, controller = Robolectric.buildService((Class<? extends Service>) c, intent).create());
		}
		controller.withIntent(intent).startCommand(0, 0);
		return true;
	}

	private void printIntent(Intent intent) {
		ComponentName component = intent.getComponent();
		StringBuilder line = new StringBuilder("intent: ").append(intent.getAction()).append(' ').append(intent.getData())
				.append(' ').append(component != null ? component.flattenToShortString() : intent.getPackage());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				line.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		out.println(line);
	}

	/** Prints the screen: class, titles, list items with the focused one, text fields, dialog, then what was heard. */
	private void show() {
		Activity a = current();
		if (a == null) {
			out.println("screen: none");
		} else {
			out.println("screen: " + a.getClass().getName());
			String title = String.valueOf(a.getTitle());
			if (a instanceof ListTouchFormActivity) {
				ListTouchFormActivity list = (ListTouchFormActivity) a;
				String frame = list.level > 0 && list.level <= list.stackFrames.size() ? list.stackFrames.get(list.level - 1).title : null;
				title += frame != null && !frame.isEmpty() ? " | " + frame : "";
			}
			out.println("title: " + title);
			AbsListView list = first(a, AbsListView.class);
			Adapter adapter = list == null ? null : list.getAdapter();
			if (adapter != null) {
				int focused = list instanceof CommonListView ? ((CommonListView) list).getSelectedPosition()
						: list.getSelectedItemPosition();
				out.println("items: " + adapter.getCount() + (focused >= 0 ? ", focused " + (focused + 1) : ""));
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					out.println((i == focused ? "* " : "  ") + (i + 1) + ". "
							+ (item instanceof CommonItem ? ((CommonItem) item).getCommonSpeakString(a) : item));
				}
			}
			for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
				if (v instanceof EditText) {
					EditText e = (EditText) v;
					out.println("field" + (e.isFocused() ? "*" : "") + ": " + e.getText() + (e.getHint() != null ? "  (" + e.getHint() + ")" : ""));
				}
			}
		}
		Dialog dialog = Finger.dialog();
		if (dialog != null) {
			StringBuilder line = new StringBuilder("dialog:");
			for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
				if (v instanceof TextView && ((TextView) v).length() > 0) {
					line.append(" [").append(((TextView) v).getText()).append(']');
				}
			}
			out.println(line);
		}
		if (toasts < ShadowToast.shownToastCount()) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		out.print(new String(heard.toByteArray(), StandardCharsets.UTF_8));
		heard.reset();
		out.flush();
	}

	/** The shown views under v, v first. */
	private static List<View> views(View v, List<View> into) {
		if (v != null && v.isShown()) {
			into.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	/** The first shown view of the type on the screen, e.g. its list. */
	private static <T> T first(Activity a, Class<T> type) {
		return first(a.getWindow().getDecorView(), type);
	}

	private static <T> T first(View root, Class<T> type) {
		for (View v : views(root, new ArrayList<>())) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}
}
