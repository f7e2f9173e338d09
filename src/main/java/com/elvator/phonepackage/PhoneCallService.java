/*
 * Runs as a foreground Android service that watches call state across many dual-SIM telephony
 * variants. During an incoming or active call it lays a full-screen touch mask over the screen, so
 * calls can be answered, rejected and controlled by gestures with spoken feedback. onCreate sets
 * up shared singletons, starts background asset loading and schedules messageHandler, which picks
 * one listener-registration path for the detected SIM type. Other components drive the service
 * through bit flags in the "Command" extra of onStartCommand: showing the mask, tearing it down
 * with reset, arming the proximity sensor and posting a message notification. The static
 * serviceContext and maskViews are shared with the static handler, so onCreate must have run
 * before the handler's first message.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elvator.common.CommonService;
import com.elvator.common.DeviceInfo;
import com.elvator.common.EffectType;
import com.elvator.common.ImeUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.PositionRecord;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.phoneapp.InputService;
import com.elvator.phonearea.GetLocationByNumber;
import com.yulong.android.telephony.CPPhoneStateListener;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@TargetApi(15)
public class PhoneCallService extends CommonService implements Thread.UncaughtExceptionHandler {
	/**
	 * Set in onCreate and read by the static handler, the listeners it creates and the runnables,
	 * so every use relies on onCreate having already run.
	 */
	static Context serviceContext = null;
	
	/**
	 * Kept static so the simTypeSingleSdk21 branch reuses the same two listener objects on later
	 * messages; both are rebuilt whenever either one is null.
	 */
	static SubIdCallListener listenerA = null, listenerB = null;

	/**
	 * The message's what value is never inspected: any message runs detection and then registers
	 * call-state listeners through exactly one branch chosen by getSimType.
	 */
	public static Handler messageHandler = new Handler() {
		// Only ever incremented, so across the whole process at most five delayed retries happen;
		// after that, registration goes ahead with whatever type getSimType reports.
		private int retryCount = 0;
		
		public final void handleMessage(Message message) {
			// Example: if detection stays unknown, five retries are sent at 2000 ms intervals, so
			// registration starts about 10 s after the first message, plus that message's own
			// delay.
			if (PhoneSimManager.detectSimType(serviceContext) == PhoneSimManager.simTypeUnknown && retryCount < 5) {
				// 识别不了sim卡类型时最多重试5次
				retryCount ++;
				sendEmptyMessageDelayed(1, 2000);
				return;
			}
			// Every branch tries to cover SIM slots 0 and 1 through the API that platform variant
			// exposes. Reflection failures are caught and ignored, so when a method is missing no
			// listener is registered and nothing is reported.
			if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeMsim) {
				try {
					Object msimManager = serviceContext.getSystemService("phone_msim");
					Class msimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
					Method method = msimManagerClass.getMethod("listen", new Class[] {PhoneStateListener.class, Integer.TYPE});
					method.invoke(msimManager, new SubscriptionPhoneStateListener(serviceContext, 0), Integer.valueOf(32));
					method.invoke(msimManager, new SubscriptionPhoneStateListener(serviceContext, 1), Integer.valueOf(32));
				} catch (ClassNotFoundException classNotFoundException) {
				} catch (NoSuchMethodException noSuchMethodException) {
				} catch (IllegalArgumentException illegalArgumentException) {
				} catch (IllegalAccessException illegalAccessException) {
				} catch (InvocationTargetException invocationTargetException) {
				}
			} else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeGemini) {
				TelephonyManager simManager;
				Class telephonyManagerClass;
				simManager = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					telephonyManagerClass = TelephonyManager.class;
					// listenGemini takes the listener, the event mask and the slot index, so one
					// manager serves both slots and only the last argument differs.
					Method method = telephonyManagerClass.getMethod("listenGemini", new Class[] {PhoneStateListener.class, Integer.TYPE, Integer.TYPE});
					method.invoke(simManager, new GeminiPhoneStateListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE, Integer.valueOf(0));
					method.invoke(simManager, new GeminiPhoneStateListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE, Integer.valueOf(1));
				} catch (NoSuchMethodException noSuchMethodException) {
				} catch (IllegalArgumentException illegalArgumentException) {
				} catch (IllegalAccessException illegalAccessException) {
				} catch (InvocationTargetException invocationTargetException) {
				}
			}
			
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeDefault) {
				TelephonyManager manager1 = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
				TelephonyManager manager2 = (TelephonyManager)serviceContext.getSystemService("phone2");

				// Each slot has its own manager here, fetched by a different service name, with
				// one listener per manager.
				manager1.listen(new MsimCallListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
				manager2.listen(new MsimCallListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE);
			}
			
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeHtc) {
				TelephonyManager simManager = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);

				// Only one listener is registered in this branch, and it receives no slot index.
				simManager.listen(new HtcPhoneStateListener(serviceContext), PhoneStateListener.LISTEN_CALL_STATE);
			}
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeDualPhone) {
				TelephonyManager simManager = (TelephonyManager)serviceContext.getSystemService("phone0");
				TelephonyManager simManager1 = (TelephonyManager)serviceContext.getSystemService("phone1");

				simManager.listen(new SimSlotStateListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
				simManager1.listen(new SimSlotStateListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE);
			}
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeDs) {
				try {
					TelephonyManager manager2 = (TelephonyManager)serviceContext.getSystemService("phone2");
					Class<?> TelephonyManagerClass = TelephonyManager.class;
					// listenDs takes the slot index first, then the listener and event mask, which
					// is a different order from the other variants.
					Method method = TelephonyManagerClass.getMethod("listenDs",Integer.TYPE,PhoneStateListener.class, Integer.TYPE);
					method.invoke(manager2, 0, new MsimCallListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
					method.invoke(manager2, 1, new MsimCallListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE);
				} catch (NoSuchMethodException e) {
				} catch(IllegalArgumentException e){
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeTwoSim) {
				TelephonyManager manager1 = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
				// The second manager is held as Object, and its listen method is resolved on its
				// runtime class, so its concrete type never needs to be known.
				Object secondManager = (Object) serviceContext.getSystemService("phone2");
				Class secondManagerClass;
				manager1.listen(new DualSimCallListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
				secondManagerClass = secondManager.getClass();
				try{
					Method method = secondManagerClass.getMethod("listen",PhoneStateListener.class,Integer.TYPE);
					method.invoke(secondManager, new DualSimCallListener(serviceContext, 1),PhoneStateListener.LISTEN_CALL_STATE);
					}catch (Exception e1) {}
				
			}
			else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeCp) {
				try {
					// A static getDefault is invoked with a null receiver to get the manager
					// instance. listenDual then registers a single listener that must be a
					// CPPhoneStateListener and covers both slots.
					Class<?> aClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
					Method method = aClass.getMethod("getDefault");
					Object invoke = method.invoke(null);
					Method method1 = aClass.getMethod("listenDual", new Class[]{CPPhoneStateListener.class, Integer.TYPE});
					method1.invoke(invoke, new YulongPhoneStateListener(serviceContext), PhoneStateListener.LISTEN_CALL_STATE);
				}catch (Exception e1) {}
			}else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeMtk) {
				try {
					// The instance comes from a static getDefault. listen is resolved on its
					// runtime class and takes the slot index as the third argument.
					Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
					Method method = clazz.getMethod("getDefault");
					Object obj = method.invoke(null);
					Class<?> aClass = obj.getClass();
					Method method1 = aClass.getMethod("listen", new Class[]{PhoneStateListener.class, Integer.TYPE, Integer.TYPE});
					method1.invoke(obj, new MtkPhoneStateListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE, 0);
					method1.invoke(obj, new MtkPhoneStateListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE, 1);
				}catch (Exception e1) {}
			}else if (PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeMiui) {
				try {
					// The factory's getDefault(slot) returns one manager per slot. listen is
					// looked up on the first manager's class and invoked on both. Catching
					// Throwable also swallows linkage errors when the class is absent.
					Class<?> aClass = Class.forName("miui.telephony.TelephonyManagerFactory");
					Method method = aClass.getMethod("getDefault", new Class[]{Integer.TYPE});
					Object invoke = method.invoke(null, 0);
					Object invoke1 = method.invoke(null, 1);
					Method method1 = invoke.getClass().getMethod("listen", new Class[]{PhoneStateListener.class, Integer.TYPE});
					method1.invoke(invoke, new MiuiCallListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
					method1.invoke(invoke1, new MiuiCallListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Throwable th) {
				}
			}
			else if(PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeSingleSdk21){
				// Both listeners are registered on the same default TelephonyManager, and each
				// carries its slot index.
				if(listenerA == null || listenerB == null) {
					listenerA = new SubIdCallListener(serviceContext,0);
					listenerB = new SubIdCallListener(serviceContext,1);
				}
				TelephonyManager manager1 = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
				manager1.listen(listenerA, PhoneStateListener.LISTEN_CALL_STATE);
				manager1.listen(listenerB, PhoneStateListener.LISTEN_CALL_STATE);
			}else if(PhoneSimManager.getSimType(serviceContext) == PhoneSimManager.simTypeDualSdk21){
				// Unlike the branch above, this one creates new listener objects every time a
				// message is handled.
				TelephonyManager manager1 = (TelephonyManager)serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
				manager1.listen(new SubIdPhoneStateListener(serviceContext, 0), PhoneStateListener.LISTEN_CALL_STATE);
				manager1.listen(new SubIdPhoneStateListener(serviceContext, 1), PhoneStateListener.LISTEN_CALL_STATE);
			}else {
				// Fallback for any other type: no listener is registered here, only the SIM
				// readiness check runs.
				SingleSimContactOperate.isSimReady(serviceContext);
			}
		}
	};
	
	/**
	 * Holds the overlay views currently added to the window manager. showMask appends after
	 * addView, and both showMask and reset poll and remove them. Only the append is synchronized.
	 */
	public static LinkedList<FrameLayout> maskViews = new LinkedList<FrameLayout>();

	AudioManager audioManager = null;

	private final IBinder binder = new CallServiceBinder(this);

	Sensor proximitySensor = null;
	/**
	 * Counts a reading as near when it lies in [0, 5) and is also below the sensor's maximum
	 * range. Example: with a maximum of 5.0, a reading of 0 is near and 5.0 is not; with a maximum
	 * of 1.0, a reading of 1.0 is not near.
	 */
	private SensorEventListener proximityListener = new SensorEventListener() {
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public final void onSensorChanged(SensorEvent event) {
			if ((event == null) || (proximitySensor == null)) return;
			if ((event.values == null)) return;
			float range = event.values[0];
			boolean isNear = false;
			if ((range >= 0.0f) && (range < 5.0f) &&
				(range < proximitySensor.getMaximumRange())) {
				isNear = true;
			}

			// switchSpeakerphone(false) runs whenever the near state equals the current speaker
			// state, that is near with the speaker on or far with the speaker off, and only while
			// the speaker switch setting is enabled.
			if (PhoneCallHelper.isSpeakerSwitchEnabled(PhoneCallService.this) && (isNear == audioManager.isSpeakerphoneOn())) {
				PhoneCallHelper.switchSpeakerphone(serviceContext, false);
			}
			
			// Touch handling is suppressed exactly while the reading counts as near and released
			// on the first far reading.
			TouchHandler.setSuppressed(isNear);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private CustomBroadcastReceiver callStateReceiver = null;
	/**
	 * Collects one stroke from finger down to finger up. The mode-1 touch listener hands it to
	 * recognizeGesture.
	 */
	protected List<PositionRecord> touchPoints = new ArrayList<PositionRecord>();

	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		
		// Must come first: the handler, the listeners and the later steps in this method all read
		// serviceContext.
		serviceContext = this;
		audioManager = (AudioManager) getSystemService("audio");
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a service created again in the process hands on to the handler before the first one
		previousHandler = previous instanceof PhoneCallService ? ((PhoneCallService) previous).previousHandler : previous;
		// From here on, every thread's uncaught exception goes to uncaughtException below, which
		// logs it and then delegates to previousHandler.
		Thread.setDefaultUncaughtExceptionHandler(this);

		DisplayMetrics localDisplayMetrics = getResources()
				.getDisplayMetrics();
		SpeakManager.getInstance().setPosition(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
		DeviceInfo.setScreenSize(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
		// The isCallActive / markCallActive pair makes this setup run once; a service created
		// again while the flag is set skips it.
		if (!CallServiceManager.getInstance().isCallActive()) {
			DeviceInfo.attachContext(this);
			SettingsStore.setFilePath(getFilesDir().getAbsolutePath() + "/config.data");
			SpeakManager.getInstance().initAccessibility(this);
			CallServiceManager.getInstance().markCallActive();
		}

		// The speak service is bound only when both packages are installed. onDestroy unbinds
		// unconditionally inside a try for the case where this bind never happened.
		if(DeviceInfo.isPackageInstalled(serviceContext, getPackageName()) && DeviceInfo.isPackageInstalled(serviceContext, "com.elvator.phoneapp")) {
			bindService(SpeakManager.newServiceIntent(), CallServiceManager.speakConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Copies two assets to files, passes their paths and SpeakManager's last X/Y to the native
		// init, then deletes the copies. It runs on its own thread so onCreate does not wait on
		// file copying.
		new Thread() {
			public void run() {
				String atpl = DeviceInfo.copyAssetToFile(PhoneCallService.this, "Data.atpl.2710.bin");
				String dic = DeviceInfo.copyAssetToFile(PhoneCallService.this, "GrfP3TDLE32.dic");
				InputService.JniStokeInit(SpeakManager.getInstance().getLastX(), SpeakManager.getInstance().getLastY(), atpl, dic);
				PhoneCallHelper.deleteFileIfExists(atpl);
				PhoneCallHelper.deleteFileIfExists(dic);
			}
		}.start();
		
		GetLocationByNumber.init(this);
		
		CallServiceManager.getInstance().setCallService(this);
		startService(new Intent(this, SmsdbObserveService.class));
		// Uses id 1 with an empty notification. Command 0x400 later replaces it under the same id,
		// and reset's stopForeground(true) removes it.
		startForeground(1, new Notification());
		
		new Thread() {
			@Override
			public void run() {
				PhoneSimManager.refreshSimOperator(serviceContext);
			}
		}.start();
		
		String MODEL = DeviceInfo.getDeviceSignature();
		// True for any device signature containing "mi" in lower case. Example: a signature like
		// "ABC_Mi 4_x" matches, and so does any signature with "mi" inside a longer word.
		boolean isTwoSimAndSdk21 = MODEL.toLowerCase(Locale.ENGLISH).contains("mi");
		
		// Delay choice: a boot start on a non-matching signature waits 10 s; otherwise API 24 and
		// up waits 3 s, and older versions register at once.
		if (BootCompleteReceiver.startedOnBoot && !isTwoSimAndSdk21) {
			messageHandler.sendEmptyMessageDelayed(1, 10000);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				messageHandler.sendEmptyMessageDelayed(1, 3000);
			} else {
				messageHandler.sendEmptyMessage(1);
			}
		}

		// The extra broadcast receiver is registered only for these exact signatures and for the
		// "mi" matches. It is kept in callStateReceiver so onDestroy can unregister it.
		if ("samsung_GT-N7100_t03gzc".equals(MODEL) ||
			"TCL_TCL P728M_TCL_P728M".equals(MODEL) ||
			"ZTE_ZTE Q505T_P826T20".equals(MODEL) ||
		    "HUAWEI_HUAWEI GRA-TL00_GRA-TL00".equals(MODEL)||
		    isTwoSimAndSdk21
 				) {

			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("android.intent.action.PHONE_STATE");
			localIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			localIntentFilter.addAction("com.elvator.action.volumedown_dbclick");
			localIntentFilter.addAction("com.elvator.action.volumeup_pressed");
			localIntentFilter.addAction("com.elvator.action.special_gesture");
			localIntentFilter.addAction("com.elvator.settings.offhookupvolumn");
			localIntentFilter.addAction("com.elvator.phonepackage.callstatechangeext");
			callStateReceiver = new CustomBroadcastReceiver();
			registerReceiver(callStateReceiver, localIntentFilter);
		}
	}

	public void onDestroy() {
		// The manager's reference is cleared before teardown, so lookups through
		// CallServiceManager no longer return this instance while it is being destroyed.
		CallServiceManager.getInstance().setCallService(null);
		if (callStateReceiver != null) {
			unregisterReceiver(callStateReceiver);
		}
		
		try {
			// unbindService throws IllegalArgumentException when no binding exists, which happens
			// when onCreate skipped the bind.
			unbindService(CallServiceManager.speakConnection);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	Handler handler = new Handler();

	/**
	 * Posted 2000 ms after an answer attempt and chooses the spoken prompt by API level. Command
	 * 0x8 removes it if it is still pending.
	 */
	private Runnable promptRunnable = new Runnable() {
		public void run() {
			if (Build.VERSION.SDK_INT < 14) {
				SpeakManager.getInstance().speakNow(serviceContext, "\u8bf7\u89e6\u6478\u5230\u63a5\u542c\u952e\u9707\u52a8\u540e\u70b9\u51fb\u6216\u8005\u53f3\u5212\u63a5\u542c");
			} else {
				SpeakManager.getInstance().speakNow(serviceContext, "\u8bf7\u89e6\u6478\u5230\u63a5\u542c\u952e\u540e\u53f3\u5212\u63a5\u542c\u6216\u8005\u6309\u63d0\u793a\u97f3\u64cd\u4f5c");
			}
		}
	};
	
	// 258: 左划拒绝, 257: 右划接听
	private void handleCallKey(int gesture) {
		// Gesture values other than 257 and 258 fall through both branches and do nothing.
		if (gesture == 258) {
			if (Build.VERSION.SDK_INT >= 14) {
				// On API 14 and up, a failed end-call speaks a prompt. Vibration is stopped and
				// the mask removed whether or not the call ended.
				boolean ended = PhoneCallHelper.endCallQuick(this);
				if (!ended) {
					SpeakManager.getInstance().speakNow(serviceContext, "\u8bf7\u89e6\u6478\u5230\u63a5\u542c\u952e\u540e\u5de6\u5212\u62d2\u7edd\u6216\u8005\u6309\u63d0\u793a\u97f3\u64cd\u4f5c");
				}
				DeviceInfo.stopVibrate(this);
					
				reset();
				
				if (PhoneCallHelper.isSpecialDevice()) {
					SpeakManager.getInstance().setSpeakMode(serviceContext, true);
				}
			} else {
				// Below API 14 the end-call result is ignored and, when speech is enabled, the
				// home screen is launched afterwards.
				PhoneCallHelper.endCallQuick(this);
				reset();
		        if (SpeakManager.getInstance().isSpeakEnabled()) {
					Intent localIntent = new Intent("android.intent.action.MAIN");
					localIntent.addCategory("android.intent.category.HOME");
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(localIntent);
				}				
			}
		} else if (gesture == 257) {
			// The mask is removed before answering, in every branch of the answer gesture.
			reset();
			if (Build.VERSION.SDK_INT >= 14) {
		        // On Lollipop and up only the accessibility-based answerIncomingCall is used, with
		        // no spoken word and no delayed prompt.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        	answerIncomingCall(this);
		        } else {
					SpeakManager.getInstance().speak("\u63a5\u542c");
					// The accessibility route is tried only when the helper's own answer attempt
					// reports failure.
					if (!PhoneCallHelper.answerIncomingCall(this)) {
			        	answerIncomingCall(this);
					}
					handler.postDelayed(promptRunnable, 2000L);
					DeviceInfo.stopVibrate(this);
					if (PhoneCallHelper.isSpecialDevice()) {
						SpeakManager.getInstance().setSpeakMode(serviceContext, true);
					}	
		        }
			} else {
				SpeakManager.getInstance().speak("\u63a5\u542c");
				PhoneCallHelper.answerIncomingCall(this);
				handler.postDelayed(promptRunnable, 2000L);
			}
		}
	}

	public static void answerIncomingCall(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 如果是4.4及以上版本
        	// When the speak service is not yet connected, this call only binds and sets
        	// speakBound; requestAction(3) is sent only if a service is already there. A missing
        	// context also leads to requestAction.
        	if (SpeakManager.getInstance().getService() == null && ctx != null) {
        		CallServiceManager.speakBound = true;
        		ctx.bindService(SpeakManager.newServiceIntent(), CallServiceManager.speakConnection, Context.BIND_AUTO_CREATE);
        	} else {
         		SpeakManager.getInstance().requestAction(3);
        	}
        } else {//4.4以下版本
          	// Searches the in-call UI package for a node matching the pipe-separated class and
          	// text alternatives, and speaks one of two prompts depending on whether the search
          	// succeeds.
          	if (SpeakManager
			.getInstance()
			.findNodeAndPerformAction(
					"com.android.incallui",
					"com.android.incallui.widget.multiwaveview.TargetDrawable|android.widget.ImageButton",
					"接听|null", "null|接听")) {

				SpeakManager.getInstance().speak("请双击屏幕以接听电话");
			} else {
				SpeakManager.getInstance().speak("请触摸到接听按钮后划动接听");
			}
        }
	}

	/**
	 * Same effect as reset.
	 */
	public final void clearPrompts() {
		reset();
	}

	public final void showMask(int callMode) {
		// Does nothing unless this app's input method is the default one; in that case callMode
		// and the existing masks stay as they were.
		if (ImeUtil.isOwnImeDefault(this)) {
			touchEnabled = true;
			WindowManager wndMng = (WindowManager)getSystemService(WINDOW_SERVICE);
			// 摘机提示音
			if (SpeakManager.getInstance().getBool("OffhookPromptEnabled", false)) {
				SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_ON_TIME);
			}
			DeviceInfo.stopVibrate(serviceContext);

			// Removes every leftover mask before adding the new one, so at most one stays on
			// screen. A failed removal is printed and the loop goes on.
			FrameLayout localFrameLayout = null;
			while (true) {
				localFrameLayout = maskViews.poll();
				if (localFrameLayout == null) break;
				try {
					wndMng.removeView(localFrameLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
			String MODEL = DeviceInfo.getDeviceSignature();
			// This one signature gets a fixed 480x752 size and portrait orientation; reset sets
			// 800x432 back for the same signature.
			if (MODEL.equals("unknown_G100_nuclear_evb_rtl8723au")) {
				SpeakManager.getInstance().setPosition(480, 752);
				DeviceInfo.setScreenSize(480, 752);
				localFrameLayout = (FrameLayout) View.inflate(serviceContext, R.layout.mask_sigo_g100, null);
				localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				localFrameLayout = (FrameLayout) View.inflate(serviceContext, R.layout.mask, null);
			}
			localLayoutParams.format = PixelFormat.TRANSLUCENT;
			localLayoutParams.width = SpeakManager.getInstance().getLastX();
			localLayoutParams.height = SpeakManager.getInstance().getLastY();
			localLayoutParams.type = 2010;
			// Flag bits are first cleared with a mask, then specific bits are ORed in.
			// FLAG_SHOW_WHEN_LOCKED lets the overlay appear over the lock screen.
			localLayoutParams.flags = (localLayoutParams.flags & 0xFFF97DE7);
			localLayoutParams.flags = (0x100 | localLayoutParams.flags);
			localLayoutParams.flags = (0x8 | localLayoutParams.flags);
			localLayoutParams.flags = (0x400 | localLayoutParams.flags);
			localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			localLayoutParams.token = null;
			localLayoutParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.LEFT;
			localFrameLayout.setLayoutParams(localLayoutParams);
			wndMng.addView(localFrameLayout, localLayoutParams);

			this.callMode = callMode;
			
			// A missing setting reads as THEME_CLASSIC, so night mode is on by default.
			if (Settings.System.getInt(getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.THEME_CLASSIC)
					== ListTouchFormActivity.THEME_CLASSIC) {
				DrawView.nightMode = true;
			} else {
				DrawView.nightMode = false;
			}
			
			// Mode 2: DTMF is switched on, touch suppression is cleared, and a new TouchHandler is
			// built for each mask and bound to the layout's DrawView.
			if (callMode == 2) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Intent touchIntent = SpeakManager.newServiceIntent();
					touchIntent.putExtra("TouchExplorationMode", 128);
					startService(touchIntent);
				}
				DtmfSender.getInstance().notifyDtmfSetting(serviceContext, true);
				TouchHandler.setSuppressed(false);

				touchHandler = new TouchHandler(serviceContext);
				DrawView drawView = (DrawView)localFrameLayout.findViewById(R.id.drawview);
				touchHandler.drawView = drawView;
				
				// ExtensionInputMode defaults to 2, so the view switches to mode 24 unless another
				// value is stored.
				if (SpeakManager.getInstance().getInt("ExtensionInputMode", 2) == 2) {
					drawView.setMode(24);
				}				

				localFrameLayout.setOnTouchListener(touchHandler.touchListener);
				
				if (Build.VERSION.SDK_INT >= 14) {
					localFrameLayout.setOnHoverListener(new View.OnHoverListener() {
						@Override
						public boolean onHover(View v, MotionEvent event) {
							boolean result = true;
							// Hover events are forwarded as touches only with accessibility on or
							// on API 16 and up. The adjusted copy is recycled after use, and
							// otherwise hover is consumed without action.
							if (SpeakManager.getInstance().getAccessibility() || Build.VERSION.SDK_INT >= 16) {
					            MotionEvent ev = MotionEventHelper.adjustMotionEvent(event);
								result = touchHandler.touchListener.onTouch(v, ev);
								ev.recycle();
							}
							return result;
						}
					});
				}
			}

			// Mode 1: the incoming-call mask turns finger strokes into answer, reject or
			// repeat-announcement gestures.
			if (callMode == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Intent touchIntent = SpeakManager.newServiceIntent();
					touchIntent.putExtra("TouchModeForIncomingCall", 128);
					startService(touchIntent);
				}

				View.OnTouchListener touchListener = new View.OnTouchListener() {
					@SuppressLint("DefaultLocale")
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Clearing on finger down makes each stroke start fresh, so
							// recognizeGesture sees only the current down-to-up path.
							touchPoints.clear();
							touchPoints.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));
							break;
						case MotionEvent.ACTION_UP:
							touchPoints.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));
							// Below API 14, lifting the finger after hovering over the answer node
							// does not recognize a gesture. Instead it resets and re-shows the
							// mode-1 mask 2000 ms later.
							if ((Build.VERSION.SDK_INT < 14) && hoverFlag) {
								reset();
								handler.postDelayed(touchModeRunnable, 2000L);
								break;
							}
							// A result of 261 repeats the announcement. Every other result goes to
							// handleCallKey, which acts only on 257 and 258.
							int action = DeviceInfo.recognizeGesture(touchPoints, null);
							// 261: 重复来电播报
							if (action == 261) {
								promptIncomingCall(serviceContext);
							} else {
								handleCallKey(action);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							touchPoints.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));
							// Below API 14, every move over the answer node plays feedback, but
							// the word is spoken only on entering the node because hoverFlag stays
							// true while the finger is inside.
							if (Build.VERSION.SDK_INT < 14) {
								if (PhoneCallHelper.isPointInNodeRect((int) event.getX(), (int) event.getY())) {
									DeviceInfo.playFeedback(serviceContext);
									if (!hoverFlag) {
										SpeakManager.getInstance().speakNow(serviceContext, "\u63a5\u542c");
									}
									hoverFlag = true;
									break;
								}
								hoverFlag = false;
							}
							break;
						default:
							break;
						}
						// Every event is consumed, so nothing under the mask gets touches.
						return true;
					}};
				localFrameLayout.setOnTouchListener(touchListener);
				
				if (Build.VERSION.SDK_INT >= 14) {
					localFrameLayout.setOnHoverListener(new View.OnHoverListener() {
						@Override
						public boolean onHover(View v, MotionEvent event) {
							boolean result = true;
							// Unlike mode 2, hover is forwarded here only while accessibility is
							// on, whatever the API level.
							if (SpeakManager.getInstance().getAccessibility()) {
					            MotionEvent ev = MotionEventHelper.adjustMotionEvent(event);
								result = touchListener.onTouch(v, ev);
								ev.recycle();
							}
							return result;
						}
					});
				}
			}

			// Modes other than 1 and 2, such as the -1 default from onStartCommand, still add a
			// mask but attach no listeners to it.
			synchronized (maskViews) {
				maskViews.add(localFrameLayout);
				return;
			}
		}
	}

	private Runnable touchModeRunnable = new Runnable() {
		public void run() {
			showMask(1);
		}
	};

	/**
	 * Set while the finger is over the answer node in the pre-14 path; read on finger up.
	 */
	boolean hoverFlag = false;

	public final void promptIncomingCall(Context ctx) {
		if (CustomBroadcastReceiver.getReportText() == null) return; // no call to tell of

		int autoPromptNumber = -1;
		// The SpeakManager value wins. Only -1 there falls back to the system setting, whose
		// default is 0.
		autoPromptNumber = SpeakManager.getInstance().getInt("IncomingPromptAuto", -1);
		if (autoPromptNumber == -1) {
			autoPromptNumber = Settings.System.getInt(getContentResolver(), "IncomingPromptAuto", 0);
		}

		// Example: SpeakManager holds -1 and the system setting is 1, so autoPrompt is true;
		// outside a call nothing is spoken here.
		boolean autoPrompt = (autoPromptNumber == 1);

		// During a call the report is always spoken, whatever autoPrompt says. Outside a call,
		// queued speech is cleared first so the report is heard at once.
		if (PhoneCallHelper.isInCall(serviceContext)) {
			SpeakManager.getInstance().speakNowToEnd(ctx, CustomBroadcastReceiver.getReportText());
		}
		else {
			if (!autoPrompt) {
				if (PhoneCallHelper.isSpecialDevice()) {
					SpeakManager.getInstance().setSpeakMode(ctx, true);
				}

				SpeakManager.getInstance().clearRemainSpeakItems();
				SpeakManager.getInstance().speakNowToEnd(ctx, CustomBroadcastReceiver.getReportText());
			}
		}
	}

	int counter = 0;

	/**
	 * -1 means no mask is shown. showMask stores the mode and reset puts -1 back.
	 */
	private int callMode = -1;

	public final int getCallMode() {
		return callMode;
	}

	/**
	 * showMask sets it back to true each time it acts; disableTouch clears it.
	 */
	private boolean touchEnabled = true;

	public final boolean isTouchEnabled() {
		return touchEnabled;
	}

	public final void disableTouch() {
		touchEnabled = false;
	}

	TouchHandler touchHandler = null;

	boolean active = false;
	
	/**
	 * Cancels a pending ring announcement, turns DTMF off, restores the special signature's size,
	 * removes all masks and drops the foreground notification.
	 */
	public final void reset() {
		callMode = -1;
		if (CustomBroadcastReceiver.handler != null) { // the call is answered or rejected: its ring is not announced
			CustomBroadcastReceiver.handler.removeCallbacks(CustomBroadcastReceiver.announcement);
		}
		
		DtmfSender.getInstance().notifyDtmfSetting(serviceContext, false);

        String MODEL = DeviceInfo.getDeviceSignature();
        if (MODEL.equals("unknown_G100_nuclear_evb_rtl8723au")) {
			SpeakManager.getInstance().setPosition(800, 432);
			DeviceInfo.setScreenSize(800, 432);
        }

		boolean proceedLowering = false;
		WindowManager wndMng = (WindowManager)getSystemService(WINDOW_SERVICE);
		// A null window manager skips removal entirely, and then the 129 message below is not
		// sent.
		while (wndMng != null) {
			FrameLayout localFrameLayout = maskViews.poll();
			if (localFrameLayout == null) break;
			proceedLowering = true;
			wndMng.removeView(localFrameLayout);
		}
		// The 129 message is sent only when at least one mask was actually removed, pairing with
		// the 128 that mode 1 sends when a mask is shown.
		if (proceedLowering && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (serviceContext != null) {
				Intent touchIntent = SpeakManager.newServiceIntent();
				touchIntent.putExtra("TouchModeForIncomingCall", 129);
				serviceContext.startService(touchIntent);
			}
		}
		stopForeground(true);
	}
	
	int state = TelephonyManager.CALL_STATE_IDLE;
	private Thread.UncaughtExceptionHandler previousHandler = null;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter("/sdcard/崩溃信息.txt", true));
			ex.printStackTrace(pw);
			pw.flush();
			pw.close();
		} catch (Exception e)  {
			e.printStackTrace();
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent makes the method do nothing except return START_STICKY. Bits are handled
		// in a fixed order from low to high, so 0x28 cancels pending runnables before resetting.
		if (intent != null) {
			int commandEx = intent.getIntExtra("Command", 0);
			if ((commandEx & 0x1) != 0) {
				promptIncomingCall(this);
			}

			if ((commandEx & 0x2) != 0) {
				// The sensor is not armed for the listed manufacturer, model and product prefixes.
				if (!Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("yusun") && !Build.MODEL.startsWith("W708&W706") &&
					!Build.PRODUCT.startsWith("huaqin73cu_gb")) {
					SensorManager localSensorManager = (SensorManager)getSystemService("sensor");
					proximitySensor = localSensorManager.getDefaultSensor(8);
					if (proximitySensor != null) {
						localSensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
			}

			// Disarming needs an armed sensor. It nulls the field, so a second 0x4 does nothing.
			if (((commandEx & 0x4) != 0) && (proximitySensor != null)) {
				SensorManager localSensorManager = (SensorManager)getSystemService("sensor");
				localSensorManager.unregisterListener(proximityListener, proximitySensor);
				proximitySensor = null;
			}

			if ((commandEx & 0x8) != 0) {
				handler.removeCallbacks(promptRunnable);
				handler.removeCallbacks(touchModeRunnable);
			}

			if ((commandEx & 0x10) != 0) {
				intent.getStringExtra("PhoneNumber");
				intent.getStringExtra("DisplayName");
				// Mode defaults to -1, which still shows a mask but with no touch handling.
				int mode = intent.getIntExtra("Mode", -1);
				showMask(mode);
			}

			if ((commandEx & 0x20) != 0) {
				reset();
			}
			
			if ((commandEx & 0x40) != 0) {
				MultipSimAdapter.getInstance().clearCache();
			}
			
			if ((commandEx & 0x80) != 0) {
				MultipSimAdapter.getInstance().sendTestData(this);
			}

			if ((commandEx & 0x100) != 0) {
				// Bits 0x100 and 0x200 run the same paths as the right-swipe and left-swipe
				// gestures.
				handleCallKey(257);
			}

			if ((commandEx & 0x200) != 0) {
				handleCallKey(258);
			}
			
			if ((commandEx & 0x400) != 0) {
				String messageUri = intent.getStringExtra("messageUri");
				Notification localNotification = new Notification();
	
				// Reads thread, body and sender of the first row, then counts the unread messages
				// in that thread. The title adds the count when it is above 1. Example: 3 unread
				// from contact A gives "A(3)".
				if (!TextUtils.isEmpty(messageUri)) {
					try {
						Uri localUri = Uri.parse(messageUri);
						String tickerText = null;
						String contactWho = null;
		
						Cursor cursor = getContentResolver().query(localUri, null, null, null, null);
						if (cursor.moveToFirst()) {
							long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
							tickerText = cursor.getString(cursor.getColumnIndex("body"));
							contactWho = cursor.getString(cursor.getColumnIndex("address"));
							cursor.close();
		
							Uri uri = Uri.parse("content://sms");
							String CONDITION1 = "read=0 and thread_id=" + threadId;
							Cursor c = null;
							// With touchEnabled set, the query is limited to 10 rows, so 12 unread
							// messages show as "(10)".
							if (TouchFormActivity.touchEnabled) {
								c = getContentResolver().query(uri, null, CONDITION1, null, "date DESC LIMIT 10");
							}else {
								c = getContentResolver().query(uri, null, CONDITION1, null, "date DESC");
							}
							int msgAmount = c .getCount();
							c.close();

							localNotification.icon = R.drawable.sms;
		
							long currentTimeMillis = System.currentTimeMillis();
							localNotification.icon = R.drawable.sms;
							localNotification.tickerText = tickerText;
							localNotification.when = currentTimeMillis;
							String chatPerson = DeviceInfo.getContactName(serviceContext, contactWho);
							// With no contact name, the raw sender address is used as the title.
							if (TextUtils.isEmpty(chatPerson)) {
								chatPerson = contactWho;
							}
							localNotification.setLatestEventInfo(this, msgAmount > 1 ? chatPerson+"(" +msgAmount+")" : chatPerson, tickerText, 
									PendingIntent.getActivity(this, 0, new Intent(this, MMSSMSList.class), 0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Always posted under id 1, replacing the onCreate notification. When the URI is
				// empty, or reading it throws, a bare notification is posted.
				startForeground(1, localNotification);
			}
		}

		return Service.START_STICKY;
	}
}
