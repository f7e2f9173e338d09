package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.CommonItem;
import com.elvator.common.view.CommonListView;
import com.elvator.market.UpdateServer;
import com.elvator.phoneapp.SpeakServiceStandIn;
import com.elvator.phonepackage.CallServiceManager;
import com.elvator.phonepackage.PhoneCallService;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device around the app for `./start`: reads commands from standard input, plays the finger, the
 * keys and the launcher, follows the screens the app opens and prints what is shown and spoken.
 * Commands: tap N, swipe left|right|up|down, key NAME [long], type TEXT, back, touch X Y,
 * launch CLASS|ACTION [k=v ...], broadcast ACTION [k=v ...], sms FROM TEXT, wait SECONDS, set KEY VALUE, quit.
 * Before the next command the app's background work ends and the screen is drawn. Calls and SMS go
 * through the phone's {@link Radio}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = { Radio.Telephony.class, Radio.Telecom.class, Stores.Volumes.class })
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

	/**
	 * One screen on the back stack, with the request code its opener gave (-1: no result wanted);
	 * not shown when it finished in onCreate.
	 */
	private record Screen(ActivityController<? extends Activity> controller, int requestCode, boolean shown) {}

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private final List<Screen> screens = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private SpeakServiceStandIn host;
	private Radio radio;
	private int toasts;
	/** The threads that ran before the app: all others are the app's background work. */
	private Set<Thread> before;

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
		// A dual-SIM phone with its contacts and SIM phone books; the app reads its top contacts once
		// its launcher has set the settings path.
		StandIns.dualSim(app);
		Stores.simPhoneBooks();
		Stores.contacts();
		Stores.callLog();
		Stores.messages();
		StandIns.storage();
		Stores.media();
		Stores.notesAndClips(host.out);
		Stores.cloud(host);
		StandIns.phone(app);
		radio = new Radio(app, out);
		before = Thread.getAllStackTraces().keySet();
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
			launch(words);
			return;
		case "broadcast":
			radio.broadcast(extras(new Intent(words[0]), words));
			return;
		case "sms":
			radio.sms(words[0], rest.substring(words[0].length()).trim());
			return;
		case "swipe":
			int dx = words[0].equals("left") ? -200 : words[0].equals("right") ? 200 : 0;
			int dy = words[0].equals("up") ? -200 : words[0].equals("down") ? 200 : 0;
			if (dx == 0 && dy == 0) {
				out.println("error: swipe left|right|up|down");
			} else if (overlay() != null) { // the in-call overlay lies over every screen
				Finger.swipe(overlay(), dx, dy);
			} else if (a == null) {
				out.println("error: no screen (use launch CLASS)");
			} else {
				Finger.swipe(a, dx, dy);
			}
			return;
		case "touch":
			if (overlay() == null) {
				out.println("error: no overlay");
			} else {
				Finger.touch(overlay(), Float.parseFloat(words[0]), Float.parseFloat(words[1]));
			}
			return;
		case "wait":
			long ms = (long) (Double.parseDouble(words[0]) * 1000), clock = System.currentTimeMillis() + ms;
			for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
				settle();
			}
			Thread.sleep(Math.max(0, clock - System.currentTimeMillis())); // the wall clock the app reads moves on as much
			return;
		case "set":
			// as the user sets it in the speech host, which tells the app its settings changed
			if (words[0].equals("PhoneAppIsEvaluation")) { // the host's licence decides its version, not the user
				out.println("error: the speech host's version is not a setting");
				return;
			}
			String value = rest.substring(words[0].length()).trim();
			host.settings.put(words[0], value.matches("true|false") ? (Object) Boolean.valueOf(value)
					: value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
			if (host.callback != null) {
				host.callback.speakEnded();
			}
			return;
		}
		if (a == null) {
			out.println("error: no screen (use launch CLASS)");
			return;
		}
		switch (name) {
		case "tap":
			if (!Finger.tap(first(Finger.decor(a), AbsListView.class), Integer.parseInt(words[0]) - 1)) {
				out.println("error: no item " + words[0]);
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
			View window = Finger.decor(a);
			View focus = window.findFocus();
			EditText field = focus instanceof EditText ? (EditText) focus : first(window, EditText.class);
			if (field == null) {
				out.println("error: no text field");
			} else if (!field.onCheckIsTextEditor()) { // no keyboard types into a field without text input
				out.println("error: the field takes no typing");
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
			out.println("error: commands are tap N, swipe left|right|up|down, key NAME [long], type TEXT, back, touch X Y (overlay), "
					+ "launch CLASS|ACTION [k=v ...], broadcast ACTION [k=v ...], sms FROM TEXT, wait SECONDS, set KEY VALUE, quit");
		}
	}

	/**
	 * Opens a screen of the app (an alias opens its target) or starts its service; any other first
	 * word is an action, sent as another app sends it.
	 */
	private void launch(String[] words) {
		ComponentName component = new ComponentName(app, words[0]);
		try {
			app.getPackageManager().getServiceInfo(component, 0);
			startService(extras(new Intent().setComponent(component), words));
			return;
		} catch (PackageManager.NameNotFoundException e) {
			// not a service of the app
		}
		Intent intent = new Intent(words[0]);
		try {
			app.getPackageManager().getActivityInfo(component, 0);
			intent = new Intent().setComponent(component);
		} catch (PackageManager.NameNotFoundException e) {
			// an action
		}
		open(extras(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), words), -1);
	}

	/** Adds k=v words (after the first) as extras: a boolean for true/false, an int when the value is one, else a string. */
	private static Intent extras(Intent intent, String[] words) {
		for (int i = 1; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			String v = kv.length > 1 ? kv[1] : "";
			if (v.matches("true|false")) {
				intent.putExtra(kv[0], Boolean.parseBoolean(v));
				continue;
			}
			try {
				intent.putExtra(kv[0], Integer.parseInt(v));
			} catch (NumberFormatException e) {
				intent.putExtra(kv[0], v.matches("\".*\"") ? v.substring(1, v.length() - 1) : v); // "10086" stays a string
			}
		}
		return intent;
	}

	/**
	 * Runs posted work, waits for the app's background work, draws the screen and follows what the
	 * app started or finished until nothing changes.
	 */
	private void settle() throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		for (boolean changed = true; changed; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			changed = background(deadline) | radio.confirmSent();
			if (current() != null) {
				draw(current().getWindow().getDecorView());
			}
			Dialog dialog = Finger.dialog();
			if (dialog != null) {
				draw(dialog.getWindow().getDecorView());
			}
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

	/** Waits, until the deadline, while a thread of the app is at work (running, sleeping or blocked); whether it waited. */
	private boolean background(long deadline) throws InterruptedException {
		boolean waited = false;
		for (; busy() && System.currentTimeMillis() < deadline; waited = true) {
			shadowOf(Looper.getMainLooper()).idle(); // the main thread goes on meanwhile (e.g. a service connects)
			Thread.sleep(5);
		}
		return waited;
	}

	private boolean busy() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getTaskCount() > tasks.getCompletedTaskCount()) { // an AsyncTask is queued, on its way to a thread or at work
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			StackTraceElement[] stack = t.getValue();
			if (!before.contains(t.getKey()) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
					|| state == Thread.State.TIMED_WAITING && stack.length > 0 && stack[0].getMethodName().equals("sleep"))) {
				return true;
			}
		}
		return false;
	}

	/** The in-call overlay of the app's call service while it is shown, or null. */
	private static View overlay() {
		View mask = PhoneCallService.maskViews.peekLast();
		return mask != null && mask.isAttachedToWindow() ? mask : null;
	}

	/** Draws the window as the display does, so that its views' onDraw runs. */
	private static void draw(View decor) {
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The class of this app that the intent starts (an alias's target), or null when it is for another app. */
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
			String target = kind == Activity.class ? app.getPackageManager().getActivityInfo(component, 0).targetActivity : null;
			Class<?> c = Class.forName(target != null ? target : component.getClassName());
			return kind.isAssignableFrom(c) ? c : null;
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean open(Intent intent, int requestCode) {
		Class<?> c = ours(intent, Activity.class);
		if (c == null) {
			printIntent(intent);
			if (Intent.ACTION_CALL.equals(intent.getAction())) {
				radio.call(intent); // the phone places it
				return true;
			}
			return false;
		}
		ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller();
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) c, intent).create();
		boolean shown = !controller.get().isFinishing(); // one that finishes in onCreate is never started
		if (shown) {
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
		screens.add(new Screen(controller, requestCode, shown));
		if (below != null && shown) {
			below.stop();
		}
		return true;
	}

	/** The top screen finished: it goes, the one below gets its result and comes back unless it is finishing too. */
	private void finishTop() {
		Screen top = screens.remove(screens.size() - 1);
		Activity done = top.controller().get();
		Intent result = shadowOf(done).getResultIntent();
		out.println("closed: " + done.getClass().getName() + " (result " + shadowOf(done).getResultCode() + ")"
				+ (result != null ? extras(result.getExtras()) : ""));
		if (ReflectionHelpers.<Boolean>getField(done, "mResumed")) {
			top.controller().pause();
		}
		ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller();
		if (below != null && !below.get().isFinishing()) {
			if (top.requestCode() >= 0) {
				shadowOf(below.get()).callOnActivityResult(top.requestCode(), shadowOf(done).getResultCode(), result);
			}
			below.restart().resume().topActivityResumed(true);
		}
		if (top.shown()) {
			top.controller().stop();
		}
		top.controller().destroy();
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
		out.println(line.append(extras(intent.getExtras())));
	}

	/** " key=value" for each extra; an object of the app shows its public fields. */
	private static String extras(Bundle extras) {
		StringBuilder line = new StringBuilder();
		for (String key : extras != null ? extras.keySet() : Set.<String>of()) {
			Object value = extras.get(key);
			line.append(' ').append(key).append('=').append(value);
			if (value != null && value.getClass().getName().startsWith("com.elvator.")) {
				StringJoiner fields = new StringJoiner(", ", "{", "}");
				for (Field field : value.getClass().getFields()) {
					fields.add(field.getName() + "=" + ReflectionHelpers.getField(value, field.getName()));
				}
				line.append(fields);
			}
		}
		return line.toString();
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
							+ (item instanceof ListItem && ((ListItem) item).isDummy ? ((ListItem) item).getTransFormedCommonTitle() // an unloaded row shows its title
							: item instanceof CommonItem ? ((CommonItem) item).getCommonSpeakString(a) : item));
				}
			}
			for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
				if (v instanceof EditText) {
					EditText e = (EditText) v;
					out.println("field" + (e.isFocused() ? "*" : "") + ": " + e.getText() + (e.getHint() != null ? "  (" + e.getHint() + ")" : ""));
				}
			}
		}
		if (overlay() != null) {
			int mode = CallServiceManager.getInstance().getCallService().getCallMode();
			out.println("overlay: " + (mode == 1 ? "incoming call (swipe right answers, left rejects)" : "in-call keypad (touch X Y)")
					+ ", " + overlay().getWidth() + "x" + overlay().getHeight());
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
