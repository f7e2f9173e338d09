// Stand-in for the speech host (package com.elvator.phoneapp): a separate program this app talks to
// over ISpeakService. This plain version prints what it would say or do; it is not the host.
package com.elvator.phoneapp;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Says each text as a line "speak: TEXT" on {@link #out} and keeps it in {@link #spoken}; each speak
 * gets the next id and is reported finished (status 0) on the main looper. Settings live in memory
 * (nothing is preset: unset keys give the caller's default). Accessibility requests are printed as
 * "action: ..." and answer 0.
 */
public class SpeakServiceStandIn extends ISpeakService.Stub {
	public volatile PrintStream out = System.out;
	public final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());
	public final Map<String, Object> memory = Collections.synchronizedMap(new HashMap<String, Object>());
	public volatile ISpeakServiceCallback callback;
	private int nextId = 1;

	/** Speaks one text: prints it and records it. */
	public void say(String text) {
		spoken.add(text);
		out.println("speak: " + text);
	}

	private int act(String what) {
		out.println("action: " + what);
		return 0;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static <T> T get(Map<String, Object> m, String key, T def, Class<T> type) {
		Object v = m.get(key);
		return type.isInstance(v) ? type.cast(v) : def;
	}

	@Override
	public synchronized int speak(int listenerId, String text, int queueMode, final ISpeakCallback cb) {
		final int id = nextId++;
		say(text);
		if (cb != null) {
			post(() -> {
				try {
					cb.onFinished(id, 0);
				} catch (RemoteException ignored) {
				}
			});
		}
		return id;
	}

	private void sayThen(String text, final ISpeakServiceCallback cb) {
		say(text);
		if (cb != null) {
			post(() -> {
				try {
					cb.speakEnded();
				} catch (RemoteException ignored) {
				}
			});
		}
	}

	@Override public void SpeakNow(String t) { say(t); }
	@Override public void SpeakNowToEnd(String t) { say(t); }
	@Override public void SpeakNowWithRunnable(String t, ISpeakServiceCallback cb) { sayThen(t, cb); }
	@Override public void SpeakNowToEndWithRunnable(String t, ISpeakServiceCallback cb) { sayThen(t, cb); }
	@Override public void speakNowNoInterruptCurrent(String t) { say(t); }
	@Override public void speakSample(int pos, String t) { say(t); }
	@Override
	public void SpeakNowWithCallback(String t, final ISpeakItemDataCallback cb) {
		say(t);
		if (cb != null) {
			post(() -> {
				try {
					cb.done();
				} catch (RemoteException ignored) {
				}
			});
		}
	}
	@Override public void SpeakEffect(int e, boolean b) {}
	@Override public void SpeakEffectByIndex(String s, int i) {}
	@Override public void SpeakEffectWithMoreParameters(int e, float a, float b, boolean c) {}
	@Override public void playDtmfEffect(char c) {}

	@Override public boolean GBool(String k, boolean d) { return get(settings, k, d, Boolean.class); }
	@Override public int GInt(String k, int d) { return get(settings, k, d, Integer.class); }
	@Override public String GString(String k, String d) { return get(settings, k, d, String.class); }
	@Override public boolean GMemBool(String k, boolean d) { return get(memory, k, d, Boolean.class); }
	@Override public int GMemInt(String k, int d) { return get(memory, k, d, Integer.class); }
	@Override public String GMemString(String k, String d) { return get(memory, k, d, String.class); }
	@Override public void PBool(String k, boolean v) { settings.put(k, v); }
	@Override public void PInt(String k, int v) { settings.put(k, v); }
	@Override public void PString(String k, String v) { settings.put(k, v); }
	@Override public void PMemBool(String k, boolean v) { memory.put(k, v); }
	@Override public void PMemInt(String k, int v) { memory.put(k, v); }
	@Override public void PMemString(String k, String v) { memory.put(k, v); }

	@Override public int requestAction(int a, IActionFinishedCallback cb) { return act("requestAction " + a); }
	@Override public int requestJsonAction(String j, IActionFinishedCallback cb) { return act("requestJsonAction " + j); }
	@Override public String requestJsonQuery(String j, IActionFinishedCallback cb) { act("requestJsonQuery " + j); return "[]"; }
	@Override public int handleSTFuntion(String a, String b, IActionFinishedCallback cb) { return act("handleSTFuntion " + a + " " + b); }
	@Override
	public boolean findNodeAndPerformAction(String img, String text, String index, String filter, int after) {
		act("findNodeAndPerformAction " + img + " " + text + " " + index + " " + filter + " " + after);
		return false;
	}
	@Override
	public boolean findNodeByParentAndPerformAction(String afterCmd, int count, String parent, int afterMs,
			String index, String expect, int method, int tries) {
		act("findNodeByParentAndPerformAction " + afterCmd + " " + count + " " + parent + " " + afterMs + " "
				+ index + " " + expect + " " + method + " " + tries);
		return false;
	}

	@Override public boolean IsEvalVersion() { return true; }
	@Override public void registerCallback(ISpeakServiceCallback cb) { callback = cb; }
	@Override public String getDeviceInfo(int type) { return ""; }
	@Override public String getBasePackageVersion() { return "1.0"; }
	@Override public int getBasePackageVersionCode() { return 100000; }
	@Override public int getRemainSpeakItemCount() { return 0; }
	@Override public String getRootNode() { return ""; }
	@Override public String getTipString() { return ""; }
	@Override public String getTipStringV1() { return ""; }
	@Override public int initExt() { return 0; }
	@Override public void notifyAccessibilityDataUpdated() {}
	@Override public void onCommandBySettings(int c) {}
	@Override public void saveToFile() {}
	@Override public int setKey(int k) { return 0; }
	@Override public int setSpeakMode(boolean b) { return 0; }
	@Override public void clearRemainSpeakItems() {}
	@Override public void stopCurrentReading() {}
	@Override public void stopIndependent(int type, int data) {}
}
