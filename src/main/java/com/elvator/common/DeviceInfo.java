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
		SpeakManager.getInstance().clearRemainSpeakItems();
	}

	/** A short vibration when the speech host's vibrate level asks for one. */
	public static void playFeedback(Context context) {
		int level = SpeakManager.getInstance().getVibrateLevel();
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

	/** The contact name saved for the number, "" when there is none (never null). */
	public static String getContactName(Context context, String number) {
		if (context == null || number == null || number.trim().length() == 0) {
			return "";
		}
		String name = null;
		try {
			android.database.Cursor cursor = context.getContentResolver().query(
					Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (RuntimeException e) {
			// no contacts provider or no permission to read it
		}
		return name != null ? name : "";
	}

	/**
	 * A message or call time: "HH:mm" today, "昨天 HH:mm", "M月d日 HH:mm" this year, else with the
	 * year; spoken (speak) with 点 and 分 and "今天" for today.
	 */
	public static String formatTime(Context context, long time, boolean speak) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		java.util.Calendar then = java.util.Calendar.getInstance();
		then.setTimeInMillis(time);
		String clock = speak ? "H点mm分" : "HH:mm";
		String day;
		if (now.get(java.util.Calendar.YEAR) != then.get(java.util.Calendar.YEAR)) {
			day = "yyyy年M月d日 ";
		} else {
			int days = now.get(java.util.Calendar.DAY_OF_YEAR) - then.get(java.util.Calendar.DAY_OF_YEAR);
			day = days == 0 ? (speak ? "今天" : "") : days == 1 ? "昨天 " : "M月d日 ";
		}
		return new SimpleDateFormat(day + clock, Locale.CHINA).format(new Date(time));
	}

	/** Runs of seven or more digits (numbers, codes) are spaced so that speech reads them digit by digit. */
	public static String formatDigits(String text) {
		if (text == null) {
			return "";
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{7,}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group().replaceAll("(\\d)(?=\\d)", "$1 "));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Focuses the field with the cursor at the end of its text and opens the keyboard on it. */
	public static void focusInput(android.widget.EditText editText) {
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		ImeUtil.showKeyboard(editText);
	}

	/** True when the phone has a SIM slot the system can report on (a GSM or CDMA radio). */
	public static boolean isSimSupported() {
		if (appContext == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** Touches of the in-call keypad's drag mode must start below this y (0: anywhere). */
	public static int gestureTop = 0;
	public static int screenWidth;
	public static int screenHeight;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** A time of today: "H点mm分" spoken or "HH:mm" shown, in the 12-hour form when the phone uses it. */
	public static String formatClock(Context context, int hour, int minute, int second, boolean speak) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, hour);
		c.set(java.util.Calendar.MINUTE, minute);
		c.set(java.util.Calendar.SECOND, second);
		boolean h24 = context == null || android.text.format.DateFormat.is24HourFormat(context);
		String pattern = speak ? (h24 ? "H点mm分" : "aah点mm分") : (h24 ? "HH:mm" : "aa h:mm");
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/** A phone call rings or is going on. */
	public static boolean isBusy(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** Stops a running vibration (the ringing one). */
	public static void stopVibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/** Silences the ringing of the incoming call without answering or rejecting it. */
	public static void silenceRinger(Context context) {
		try {
			android.telecom.TelecomManager telecom = (android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (telecom != null) {
				telecom.silenceRinger();
			}
		} catch (SecurityException e) {
			// no MODIFY_PHONE_STATE
		}
	}

	/**
	 * The text hints of the in-call keypad are left out when the operation tips are off. The keypad
	 * asks on every frame, so this reads the level SpeakManager loaded, not the host.
	 */
	public static boolean isHintsHidden() {
		return SpeakManager.getInstance().getOperateTipLevel() == 0;
	}

	/** The phone's default dialler is the platform's own (not a vendor one whose buttons the host can click). */
	public static boolean isStandardDevice() {
		if (appContext == null) {
			return false;
		}
		android.telecom.TelecomManager telecom = (android.telecom.TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
		String dialer = telecom != null ? telecom.getDefaultDialerPackage() : null;
		return "com.android.dialer".equals(dialer) || "com.google.android.dialer".equals(dialer);
	}

	/** Copies an asset into the app's files folder; its path, or null when the asset is missing. */
	public static String copyAssetToFile(Context context, String assetName) {
		File file = new File(context.getFilesDir(), assetName);
		try (java.io.InputStream in = context.getAssets().open(assetName);
				java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			copy(in, out);
			return file.getAbsolutePath();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	private static void copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Makes uri the ringtone of the type (a RingtoneManager type; 8 is the second SIM's). With sms the
	 * choice is the app's own SMS ringtone ("Sms_key_ringtone" in the speech host's settings) and the
	 * system's notification sound stays.
	 */
	public static void setRingtone(Context context, Uri uri, int type, boolean sms) {
		if (sms) {
			SpeakManager.getInstance().setString("Sms_key_ringtone", uri.toString());
		} else {
			android.media.RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		}
	}

	/**
	 * Sets an audio file as the ringtone (see setRingtone), adding it to the media store when it is
	 * not there yet: the store takes no path (_data) since Android 10, so it is given the file's name
	 * and then its content.
	 */
	public static void setRingtoneFromFile(Context context, String path, int type, boolean sms) throws java.io.IOException {
		Uri table = android.provider.MediaStore.Audio.Media.getContentUriForPath(path);
		Uri uri = null;
		android.database.Cursor c = context.getContentResolver().query(table, new String[] { android.provider.MediaStore.Audio.Media._ID },
				android.provider.MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				uri = android.content.ContentUris.withAppendedId(table, c.getLong(0));
			}
			c.close();
		}
		if (uri == null) {
			android.content.ContentValues values = new android.content.ContentValues();
			String name = new File(path).getName();
			values.put(android.provider.MediaStore.Audio.Media.DISPLAY_NAME, name);
			values.put(android.provider.MediaStore.Audio.Media.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
			values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, type != android.media.RingtoneManager.TYPE_NOTIFICATION);
			values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION, type == android.media.RingtoneManager.TYPE_NOTIFICATION);
			uri = context.getContentResolver().insert(table, values);
			if (uri != null) {
				try (java.io.InputStream in = new java.io.FileInputStream(path);
						java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
					copy(in, out);
				}
			}
		}
		if (uri == null) {
			throw new IllegalStateException("not added to the media store: " + path);
		}
		setRingtone(context, uri, type, sms);
	}

	/** The phone has two SIM slots. */
	public static boolean isDualSim() {
		if (appContext == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() > 1;
	}

	/** The phone runs the maker's own system build, which reports its version in ro.sys.swversion. */
	public static boolean isCustomDevice() {
		try {
			Object version = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
					.invoke(null, "ro.sys.swversion", "");
			return version != null && version.toString().length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Hands an APK file to the package installer. */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Installs the APKs named in apps: one path, or a JSON list of paths; missing files are skipped. */
	public static void installApps(Context context, String apps) {
		if (apps == null) {
			return;
		}
		List<String> paths = apps.trim().startsWith("[") ? com.alibaba.fastjson.JSON.parseArray(apps, String.class)
				: java.util.Collections.singletonList(apps.trim());
		for (String path : paths) {
			File file = new File(path);
			if (file.isFile()) {
				installApk(context, file);
			}
		}
	}

	/**
	 * The speech host runs its full version, not the evaluation (TouchFormActivity.touchEnabled holds
	 * the host's PhoneAppIsEvaluation): direct dialling and per-contact ringtones need it. Without
	 * a bound host it is not known, so the answer is no.
	 */
	public static boolean isActive() {
		return SpeakManager.getInstance().getService() != null && !TouchFormActivity.touchEnabled;
	}

	/** The name of the contact with this id, "" when there is none (never null). */
	public static String getContactName(Context context, long contactId) {
		return queryContactData(context, String.valueOf(contactId), android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
	}

	/** The contact's first email address, "" when it has none. */
	public static String getContactEmail(Context context, String contactId) {
		return queryContactData(context, contactId, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
	}

	/** The contact's first postal address, "" when it has none. */
	public static String getContactAddress(Context context, String contactId) {
		return queryContactData(context, contactId, android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
	}

	/** data1 of the contact's first data row of the mimetype (the display name, address or email), "" when none. */
	private static String queryContactData(Context context, String contactId, String mimetype) {
		String value = null;
		try {
			android.database.Cursor cursor = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { android.provider.ContactsContract.Data.DATA1 },
					android.provider.ContactsContract.Data.CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + "=?",
					new String[] { contactId, mimetype }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (RuntimeException e) {
			// no contacts provider or no permission to read it
		}
		return value != null ? value : "";
	}

	/** The external storage is mounted and writable. */
	public static boolean hasStorage(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Low-memory phones keep a single task: screens opened from the background do not get a task of their own. */
	public static boolean isMultiTaskDisabled() {
		android.app.ActivityManager am = appContext != null ? (android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE) : null;
		return am != null && am.isLowRamDevice();
	}
}
