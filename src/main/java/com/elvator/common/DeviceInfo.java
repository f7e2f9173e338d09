package com.elvator.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Device facts and small device actions shared by every screen: the application context, storage
 * roots, the screen and gesture recognition from recorded touch paths.
 */
public final class DeviceInfo {
	/** Gesture codes returned by recognizeGesture. */
	public static final int GESTURE_NONE = 256;
	public static final int GESTURE_RIGHT = 257;
	public static final int GESTURE_LEFT = 258;
	public static final int GESTURE_UP = 259;
	public static final int GESTURE_DOWN = 260;
	public static final int GESTURE_TAP = 261;
	public static final int GESTURE_TWO_RIGHT = 262;
	public static final int GESTURE_TWO_LEFT = 263;
	public static final int GESTURE_TWO_UP = 264;
	public static final int GESTURE_TWO_DOWN = 265;
	public static final int GESTURE_TWO_TAP = 266;
	public static final int GESTURE_TWO_HOLD = 267;

	public static Context appContext;

	private DeviceInfo() {
	}

	public static void attachActivity(Activity activity) {
		attachContext(activity);
	}

	public static void attachContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void refresh(Context context) {
		if (appContext == null && context != null) {
			attachContext(context);
		}
	}

	/** "MANUFACTURER_MODEL_PRODUCT", the key that device-specific branches compare against. */
	public static String getDeviceSignature() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	/** Phones with a hardware number pad. */
	public static boolean isNumberKeyDevice() {
		return appContext != null
				&& appContext.getResources().getConfiguration().keyboard == android.content.res.Configuration.KEYBOARD_12KEY;
	}

	public static boolean isLocked() {
		if (appContext == null) {
			return false;
		}
		KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	/** Sets the window brightness, 0..255. */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(1, Math.min(brightness, 255)) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Turns one finger's path (and the second finger's, if any) into a gesture code. A path that
	 * stays within 20dp is a tap (or, for two fingers held 800 ms or more, a hold); otherwise the
	 * dominant axis of the first finger's travel gives the swipe. Points are (startIndex=x,
	 * endIndex=y, timestamp).
	 */
	public static int recognizeGesture(List<PositionRecord> first, List<PositionRecord> second) {
		if (first == null || first.isEmpty()) {
			return GESTURE_NONE;
		}
		float density = appContext != null ? appContext.getResources().getDisplayMetrics().density : 1f;
		PositionRecord start = first.get(0);
		PositionRecord end = first.get(first.size() - 1);
		int dx = end.startIndex - start.startIndex;
		int dy = end.endIndex - start.endIndex;
		int maxTravel = 0;
		for (PositionRecord p : first) {
			maxTravel = Math.max(maxTravel, Math.max(Math.abs(p.startIndex - start.startIndex), Math.abs(p.endIndex - start.endIndex)));
		}
		boolean twoFingers = second != null && !second.isEmpty();
		if (maxTravel < 20 * density) {
			if (twoFingers) {
				return end.timestamp - start.timestamp >= 800 ? GESTURE_TWO_HOLD : GESTURE_TWO_TAP;
			}
			return GESTURE_TAP;
		}
		if (Math.max(Math.abs(dx), Math.abs(dy)) < 40 * density) {
			return GESTURE_NONE;
		}
		int code;
		if (Math.abs(dx) >= Math.abs(dy)) {
			code = dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT;
		} else {
			code = dy < 0 ? GESTURE_UP : GESTURE_DOWN;
		}
		return twoFingers ? code + (GESTURE_TWO_RIGHT - GESTURE_RIGHT) : code;
	}

	/** The spoken name of a symbol or blank, or null for a letter, digit or ideograph. */
	public static String describeChar(char c, boolean symbols, boolean blanks) {
		if (Character.isLetterOrDigit(c)) {
			return null;
		}
		if (blanks) {
			switch (c) {
			case ' ': return "空格";
			case '\n': return "换行";
			case '\t': return "制表符";
			case '\u3000': return "全角空格";
			}
		}
		if (symbols) {
			int i = SYMBOLS.indexOf(c);
			if (i >= 0) {
				return SYMBOL_NAMES[i];
			}
		}
		return null;
	}

	private static final String SYMBOLS = ",，.。!！?？:：;；、\"“”'‘’()（）[]【】<>《》-—_+=*/\\|@#$%&~^`{}…·";
	private static final String[] SYMBOL_NAMES = { "逗号", "逗号", "点", "句号", "感叹号", "感叹号", "问号", "问号",
			"冒号", "冒号", "分号", "分号", "顿号", "双引号", "左引号", "右引号", "单引号", "左单引号", "右单引号", "左括号", "右括号",
			"左括号", "右括号", "左方括号", "右方括号", "左方括号", "右方括号", "小于号", "大于号", "左书名号", "右书名号", "减号",
			"破折号", "下划线", "加号", "等号", "星号", "斜杠", "反斜杠", "竖线", "艾特", "井号", "美元符号", "百分号", "和号",
			"波浪号", "脱字符", "反引号", "左花括号", "右花括号", "省略号", "间隔号" };

	public static String formatForSpeech(char c) {
		String name = describeChar(c, true, true);
		return name != null ? name : String.valueOf(c);
	}

	/** Text to speak for a copied or selected piece: blanks are named when the text is only blanks. */
	public static String formatTextForSpeech(String text) {
		if (text == null || text.length() == 0) {
			return "空";
		}
		if (text.trim().length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				sb.append(formatForSpeech(text.charAt(i)));
			}
			return sb.toString();
		}
		return text;
	}

	/** Drops speech still queued, before a new announcement takes over. */
	public static void clearPending(Context context) {
		SpeakManager.getInstance2().clearRemainSpeakItems();
	}

	/** A short vibration when the speech host's vibrate level asks for one. */
	public static void playFeedback(Context context) {
		int level = SpeakManager.getInstance2().getVibrateLevel();
		if (level > 0 && context != null) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(20L * level);
			}
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Dials through this app's own dialler screen. */
	public static void dialNumber(Context context, String number) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.elvator.phonepackage", "com.elvator.phonepackage.DirectDialActivity"));
		intent.putExtra("PhoneNumber", number);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens this app's SMS editor with the text as the message body. */
	public static void sendSms(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.setPackage("com.elvator.phonepackage");
		intent.putExtra("sms_body", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(new Date(time));
	}

	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "字节";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1fKB", bytes / 1024f);
		} else if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1fMB", bytes / (1024f * 1024));
		}
		return String.format(Locale.CHINA, "%.1fGB", bytes / (1024f * 1024 * 1024));
	}

	public static File getStorageRoot(Context context) {
		return Environment.getExternalStorageDirectory();
	}

	/** The storage roots: the primary one, then each removable card the system reports. */
	public static String[] getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		paths.add(getStorageRoot(context).getAbsolutePath());
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir == null) {
					continue;
				}
				// <root>/Android/data/<package>/files
				String path = dir.getAbsolutePath();
				int i = path.indexOf("/Android/data/");
				String root = i > 0 ? path.substring(0, i) : path;
				if (!paths.contains(root) && new File(root).isDirectory()) {
					paths.add(root);
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	/** Hands a downloaded APK (in the storage download folder) to the package installer. */
	public static void installApk(Activity activity, String fileName) {
		File file = new File(getStorageRoot(activity), "下载/" + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm != null ? tm.getDeviceId() : null;
			return id != null ? id : "";
		} catch (SecurityException e) {
			return "";
		}
	}
}
