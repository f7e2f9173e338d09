/*
 * Process-wide entry point to a remote speech service. Static helpers send one-shot intents, while
 * instance methods go through a single SpeakServiceConnector to the bound ISpeakService. Spoken
 * text is prefixed with AppIndex.getCurrentPackage(). Each getter and setter makes a remote call
 * and falls back to the given default, -1, null or false when unbound or when the call throws.
 * Attaching the service registers a speak-ended callback and runs reloadSettings, which caches
 * settings in fields that the cheap getters read.
 */
package com.elvator.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ISpeakServiceCallback;

public final class SpeakManager {
	private static SpeakManager instance;
	private AccessibilityManager accessibilityManager = null;
	private TouchExplorationChecker touchExplorer = null;
	private int lastX, lastY;
	private boolean remainSpeakCleared = false;
	private View hostView = null;
	public static int defaultTimeout = 5000;
	private static final ISpeakServiceCallback speakEndedCallback = new SpeakEndedCallback();
	private int spokenCount = 0;

	public static void speakNow(Context context, String text) {
		if (context != null) {
			Intent intent = newServiceIntent();
			// Fills AppIndex.lastIndex and currentPackage only while currentPackage is null, so
			// the first context's package fixes the prefix for all later calls.
			if (AppIndex.currentPackage == null) {
				AppIndex.lastIndex = AppIndex.getIndex(context.getPackageName());
				AppIndex.currentPackage = "[dm" +
						AppIndex.lastIndex + "]";
			}
			intent.putExtra("speakNow", AppIndex.getCurrentPackage() + text);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.sendBroadcast(intent);
			} else {
				context.startService(intent);
			}
		}
	}
	
	public static void setSpeakMode(Context context, boolean isGetSpeakInfo) {
		if (context != null) {
			Intent intent = newServiceIntent();
			intent.putExtra("SpeakMode", isGetSpeakInfo ? 1 : 0);
			context.startService(intent);
		}
	}

	public static SpeakManager getInstance() {
		// Created lazily with no locking; the constructor is private, so this is the only way to
		// get a manager.
		if (instance != null) {
			return instance;
		} else {
			SpeakManager manager = new SpeakManager();
			instance = manager;
			return instance;
		}
	}
	
	/**
	 * Same prefix setup and API-dependent delivery as speakNow, but under the speakNowToEnd extra.
	 */
	public static void speakNowToEnd(Context context, String text) {
		if (context != null) {
			if (AppIndex.currentPackage == null) {
				AppIndex.lastIndex = AppIndex.getIndex(context.getPackageName());
				AppIndex.currentPackage = "[dm" +
						AppIndex.lastIndex + "]";
			}
			Intent intent = newServiceIntent();
			intent.putExtra("speakNowToEnd", AppIndex.getCurrentPackage() + text);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.sendBroadcast(intent);
			} else {
				context.startService(intent);
			}
		}
	}
	
	public static void removeExpiredUserKey(Context context) {
		if (context != null) {
			Intent intent = newServiceIntent();
			intent.putExtra("ExtraCommand", "removeUserKeyIfExpired");
			context.startService(intent);
		}
	}
	
	/**
	 * The intent names both an action and a package, because bindService on Android 5.0 and later
	 * rejects intents without an explicit target.
	 */
	public static Intent newServiceIntent() {
		Intent intent = new Intent();
		intent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
		intent.setPackage("com.elvator.phoneapp");
		return intent;
	}

	public int requestAction(int action) {
		ISpeakService service = getService();
		int result = -1;
		if (service != null) {
			try {
				// A fresh ActionCallback goes with each request; -1 comes back when unbound or
				// when the remote call throws.
				result = service.requestAction(action, new ActionCallback(this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int speakWithCallback(int queueMode, String text, IndexChangeListener listener) {
		// Instance speak methods use the prefix but never fill AppIndex.currentPackage themselves;
		// that happens in speakNow, speakNowToEnd or onServiceAttached when a context is given.
		return speakServiceConnector.speak(queueMode, AppIndex.getCurrentPackage() + text, listener);
	}

	public int getInt(String key, int defValue) {
		ISpeakService service = getService();
		if (service != null) {
			try {
				// defValue is reused as the result, so a disconnected service and a
				// RemoteException both return the caller's default.
				defValue = service.GInt(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}

	public int speakThen(String text, final Runnable callback) {
		// Goes through the connector's speakWithCallback path; the Runnable runs on the main
		// thread only if the utterance ends with state 0.
		return speakServiceConnector.speakWithCallback(AppIndex.getCurrentPackage() + text, new SpeakRunnableListener(this, callback));
	}

	public String getString(String key, String defValue) {
		ISpeakService service = getService();
		if (service != null) {
			try {
				defValue = service.GString(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}

	public void setPosition(int x, int y) {
		lastX = x;
		lastY = y;
	}

	public int getLastX() {
		return lastX;
	}

	public int getLastY() {
		return lastY;
	}
	
	public static AudioTrack audioTrack = null;
	private static int audioStreamType = AudioManager.STREAM_MUSIC;
	private static int sampleRate = 16000;
	private static int bufferSize = 8192;

	public void initAccessibility(Context context) {
		accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		touchExplorer = new TouchExplorationChecker(accessibilityManager);
	}

	public void setContext(Context context) {
		speakServiceConnector.setContext(context);
	}

	public boolean getAccessibility() {
		// The accessibility manager and checker are created lazily from DeviceInfo.appContext;
		// until that context is set, this returns false.
		if (DeviceInfo.appContext != null && accessibilityManager == null)  {
			accessibilityManager = (AccessibilityManager) DeviceInfo.appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		if (touchExplorer == null && accessibilityManager != null) {
			touchExplorer = new TouchExplorationChecker(accessibilityManager);
		}
		if (accessibilityManager != null && touchExplorer != null) {
			// True only when accessibility and touch exploration are both on.
			return accessibilityManager.isEnabled() && touchExplorer.isTouchExplorationEnabled();
		} else return false;
	}

	public boolean isAccessibilityEnabledFor(Context context) {
		// The context is used only while no manager is cached, so after the first successful call
		// any argument, even null, gives the same answer.
		if (context != null && accessibilityManager == null) {
			accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		if (touchExplorer == null && accessibilityManager != null) {
			touchExplorer = new TouchExplorationChecker(accessibilityManager);
		}
		if (accessibilityManager != null && touchExplorer != null) {
			return accessibilityManager.isEnabled() && touchExplorer.isTouchExplorationEnabled();
		} else return false;
	}
	
	public boolean isSpeakEnabled() {
		return speakEnabled;
	}
	
	private SettingsReloadListener reloadListener = null;
	
	public void setListener(SettingsReloadListener listener) {
		reloadListener = listener;
	}
	
	private int vibrateLevel = 0;
	
	public int getVibrateLevel() {
		return vibrateLevel;
	}

	private int operateTipLevel = 0;

	/** ReportOperateTipLevel as last loaded, for callers that must not ask the host each time. */
	public int getOperateTipLevel() {
		return operateTipLevel;
	}
	
	private boolean effectPromptOn = true;
	
	private boolean serialNumberPromptEnabled = false;
	
	private boolean serialNumberPromptAtFirst = true;
	
	public boolean isSerialNumberPromptEnabled() {
		return serialNumberPromptEnabled;
	}
	
	public boolean isSerialNumberPromptAtFirst() {
		return serialNumberPromptAtFirst;
	}
	
	public void reloadSettings() {
		// Each read is a remote call; while unbound every field resets to its default, for example
		// vibrateLevel to 0 and serialNumberPromptAtFirst to true.
		vibrateLevel = SpeakManager.getInstance().getInt("VibrateWithVoiceLevel", 0);
		operateTipLevel = SpeakManager.getInstance().getInt("ReportOperateTipLevel", 0);
		effectPromptOn = SpeakManager.getInstance().getBool("EffectPromptOn", true);
		serialNumberPromptEnabled = SpeakManager.getInstance().getBool("SerialNumberPromptEnabled", false);
		serialNumberPromptAtFirst = SpeakManager.getInstance().getBool("SerialNumberPromptAtFirst", true);
		// Cursor settings and the listener come last, so the listener sees the freshly loaded
		// values.
		CursorMovementMode.getInstance().updateMode();
		if (reloadListener != null) reloadListener.onSettingsReloaded();
	}

	public void speakEffect(EffectType effect) {
		// When unbound, the effect is dropped rather than queued; only a throttled rebind is
		// attempted.
		if (speakServiceConnector.isConnected()) {
			ISpeakService service = getService();
			try {
				service.SpeakEffect(effect.value, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else speakServiceConnector.bindIfNeeded();
	}

	public void speakEffectWithPitch(EffectType effect, float pitch) {
		// Same unbound handling as speakEffect; the pitch goes as the third argument.
		if (speakServiceConnector.isConnected()) {
			ISpeakService service = getService();
			try {
				service.SpeakEffectWithMoreParameters(effect.value, 1.0f, pitch, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else speakServiceConnector.bindIfNeeded();
	}

	public int speak(String text) {
		// Queue mode 0 with no listener, sent through the connector's speak path.
		return speakWithCallback(0, text, null);
	}

	public void speakSample(String text) {
		speakServiceConnector.speakSample(text);
	}

	public String getDeviceInfo() {
		String deviceName = "";
		ISpeakService service = getService();
		if (service != null) {
			try {
				deviceName = service.getDeviceInfo(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return deviceName;
	}

	public void markDirty() {
		dirty = true;
	}

	public int speakToEndThen(String text, final Runnable callback) {
		// Like speakThen, but through the connector's speak method with queue mode 0; the Runnable
		// likewise needs state 0.
		return speakServiceConnector.speak(0, AppIndex.getCurrentPackage() + text, new SpeakToEndRunnableListener(this, callback));
	}

	public boolean getBool(String s, boolean defaultValue) {
		boolean value = defaultValue;
		ISpeakService service = getService();
		if (service != null) {
			try {
				value = service.GBool(s, defaultValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public void setInt(String key, int value) {
		ISpeakService service = getService();
		if (service != null) {
			// configDirty is set only when a service is present and before the call, so it stays
			// true even if PInt throws; setString and setBool behave the same way.
			configDirty = true;
			try {
				service.PInt(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setString(String key, String value) {
		ISpeakService service = getService();
		if (service != null) {
			configDirty = true;
			try {
				service.PString(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setBool(String key, boolean value) {
		ISpeakService service = getService();
		if (service != null) {
			configDirty = true;
			try {
				service.PBool(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private SpeakManager() {}

	private boolean settingsLoaded = false;
	private boolean muted = false, dirty = false;

	private WebView webView = null;
	private boolean hoverEnabled = false, longPressEnabled = false, swipeEnabled = false, speakOnFocus = false;
	private TouchFormActivity touchForm = null;
	private String cachedText = null, cachedQuery = null, cachedAction = null;
	private boolean speakEnabled = false, promptEnabled = true;
	private int lastResult = -1;
	private boolean configDirty = false;

	public int speakAsync(String text) {
		// Uses no listener and the connector's no-callback path; the returned id is -1 when
		// unbound.
		return speakServiceConnector.speakNoCallback(AppIndex.getCurrentPackage() + text);
	}

	public int speakQueued(String text) {
		return speakWithoutCallback(text);
	}

	public int speakWithoutCallback(String text) {
		return speakServiceConnector.speakWithCallback(AppIndex.getCurrentPackage() + text, null);
	}

	public String getMemString(String key, String defValue) {
		String val = defValue;
		ISpeakService service = getService();
		if (service != null) {
			try {
				val = service.GMemString(key, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public void setMemBool(String key, boolean value) {
		ISpeakService service = getService();
		if (service != null) {
			try {
				service.PMemBool(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean getMemBool(String key) {
		boolean val = false;
		ISpeakService service = getService();
		if (service != null) {
			try {
				// Defaults to false when unbound or on failure, so callers cannot tell that case
				// from a stored false.
				val = service.GMemBool(key, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public int requestJsonAction(String json) {
		int result = -1;
		ISpeakService service = getService();
		if (service != null) {
			try {
				result = service.requestJsonAction(json, new JsonActionCallback(this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String requestJsonQuery(String json) {
		String result = null;
		ISpeakService service = getService();
		if (service != null) {
			try {
				// Returns null when unbound or when the remote call throws.
				result = service.requestJsonQuery(json, new JsonQueryCallback(this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void onServiceAttached(ISpeakService service, Context context, ServiceConnection connection) {
		// Attaching first makes getService non-null for the reads and for reloadSettings below.
		speakServiceConnector.attach(service, context, connection);
		// touchEnabled starts true and is then overwritten by the service's PhoneAppIsEvaluation
		// value, which also defaults to true; a failed read leaves it true.
		TouchFormActivity.touchEnabled = true;
		if (context != null && AppIndex.currentPackage == null) {
			AppIndex.lastIndex = AppIndex.getIndex(context.getPackageName());
			AppIndex.currentPackage = "[dm" + AppIndex.lastIndex + "]";
		}
		if (service != null) {
			try {
				TouchFormActivity.touchEnabled = service.GBool("PhoneAppIsEvaluation", true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				// Registered on every attach, so each speakEnded from the service triggers
				// reloadSettings through SpeakEndedCallback.
				service.registerCallback(speakEndedCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			reloadSettings();
		}
	}

	private boolean bindRequested = false;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Passing this connection lets the connector rebind later through bindIfNeeded.
			onServiceAttached(ISpeakService.Stub.asInterface(binder), DeviceInfo.appContext, this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the binder is cleared; the connection is kept so that later speech calls can
			// trigger a rebind.
			speakServiceConnector.attach(null, DeviceInfo.appContext, this);
		}
	};

	/** Binds the host's speech service once; the binding lives with the application. */
	public void bindSpeakService(Context context) {
		if (!bindRequested && !speakServiceConnector.isConnected()) {
			// bindRequested takes bindService's result, so a failed bind leaves it false and the
			// next call tries again.
			bindRequested = context.getApplicationContext().bindService(newServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/** For screens that bind the speech service themselves; null when it went away. */
	public void setService(IBinder binder) {
		if (binder != null) {
			// No connection is stored on this path, so bindIfNeeded never rebinds a service
			// supplied here.
			onServiceAttached(ISpeakService.Stub.asInterface(binder), DeviceInfo.appContext, null);
		} else {
			speakServiceConnector.attach(null, DeviceInfo.appContext, null);
		}
	}

	public int handleStFunction(String functionName, String parameters) {
		int result = -1;
		ISpeakService service = getService();
		if (service != null) {
			try {
				// Uses a fresh StFunctionCallback per call and returns -1 when unbound or on
				// RemoteException.
				result = service.handleSTFuntion(functionName, parameters, new StFunctionCallback(this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean findNodeAndPerformAction(String text, String viewId, String className, String desc) {
		ISpeakService service = getService();
		if (service != null) {
			try {
				return service.findNodeAndPerformAction(text, viewId, className, desc, 64);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Reached when unbound or when the remote call throws.
		return false;
	}

	public boolean findNodeAndPerformActionByParent(String text1, int index1, String text2, int index2, String viewId, String className, int action, int unknownConstant) {
		ISpeakService service = getService();
		if (service != null) {
			try {
				return service.findNodeByParentAndPerformAction(text1, index1, text2, index2, viewId, className, action, unknownConstant);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public ISpeakService getService() {
		return speakServiceConnector.getService();
	}

	public void stopIndependent() {
		speakServiceConnector.stopIndependent();
	}

	public void clearRemainSpeakItems() {
		// Catches every exception, not only RemoteException, so failures here never reach the
		// caller.
		try {
			ISpeakService service = speakServiceConnector.getService();
			if (service != null) {
				service.clearRemainSpeakItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * All SpeakManager calls share this one connector and its connection state.
	 */
	private final SpeakServiceConnector speakServiceConnector = new SpeakServiceConnector();
}
