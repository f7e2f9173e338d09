package com.elvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.ContactsProviderFixture;
import com.elvator.phonepackage.DulSimDevicesProvider;
import com.elvator.phoneapp.SpeakServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/** Puts the device's side into a Robolectric run: the speech host stand-in, a dual-SIM phone, storage. */
public final class StandIns {
	public static final String HOST = "com.elvator.phoneapp";
	public static final String ACTION = HOST + ".SpeakServiceForApp";

	private StandIns() {}

	/**
	 * Installs the speech host: package com.elvator.phoneapp (versionCode 100000) with its service,
	 * the binder handed out for the bind intent, and the speakNow/speakNowToEnd broadcast channel.
	 */
	public static SpeakServiceStandIn install(Application app) {
		final SpeakServiceStandIn host = new SpeakServiceStandIn();
		// The app's speech manager is a process-wide singleton: a new run starts with a new one.
		ReflectionHelpers.setStaticField(SpeakManager.class, "instance", null);
		PackageInfo info = new PackageInfo();
		info.packageName = HOST;
		info.versionName = "1.0";
		info.setLongVersionCode(100000);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = HOST;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		// A phone tells a client of its service's end only when the service dies, not on its own unbind.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ComponentName service = new ComponentName(HOST, HOST + ".SpeakService");
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter(ACTION));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage(HOST), service, host);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (String key : new String[] {"speakNow", "speakNowToEnd"}) {
					if (intent.hasExtra(key)) {
						host.say(intent.getStringExtra(key));
					}
				}
			}
		}, new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);
		return host;
	}

	/**
	 * Two active SIMs (slots 0 and 1, subscription ids 1 and 2), both ready; SIM 1 is the default. As
	 * on a phone, the telephony provider keeps its SIM table (siminfo) from apps.
	 */
	public static void dualSim(Application app) {
		SubscriptionInfo sim1 = sim(1, "中国移动", "13800000001", "00");
		SubscriptionInfo sim2 = sim(2, "中国联通", "13000000002", "01");
		ShadowSubscriptionManager subs = shadowOf(app.getSystemService(SubscriptionManager.class));
		subs.setActiveSubscriptionInfos(sim1, sim2);
		subs.setAvailableSubscriptionInfos(sim1, sim2);
		subs.setAllSubscriptionInfos(sim1, sim2);
		subs.setPhoneNumber(1, "13800000001");
		subs.setPhoneNumber(2, "13000000002");
		ShadowSubscriptionManager.setDefaultSubscriptionId(1);
		ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(1);
		ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		// each SIM's calling account, named by its ICC id as the phone's telephony names it
		TelecomManager telecom = app.getSystemService(TelecomManager.class);
		for (SubscriptionInfo sim : new SubscriptionInfo[] { sim1, sim2 }) {
			PhoneAccountHandle account = new PhoneAccountHandle(new ComponentName("com.android.phone",
					"com.android.services.telephony.TelephonyConnectionService"), sim.getIccId());
			telecom.registerPhoneAccount(PhoneAccount.builder(account, sim.getDisplayName())
					.setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).build());
			shadowOf(telecom).enablePhoneAccount(account, true);
		}
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setPhoneCount(2);
		tm.setActiveModemCount(2);
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSimState(0, TelephonyManager.SIM_STATE_READY);
		tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
		tm.setSimOperator("46000");
		tm.setSimOperatorName("中国移动");
		tm.setNetworkOperator("46000");
		tm.setNetworkOperatorName("中国移动");
		tm.setSimCountryIso("cn");
		tm.setNetworkCountryIso("cn");
		tm.setLine1Number("13800000001");
		tm.setImei(0, "860000000000001");
		tm.setImei(1, "860000000000002");
		tm.setDeviceId("860000000000001");
		tm.setVoiceCapable(true);
		tm.setIsSmsCapable(true);
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The app learns the phone's SIM count when its provider starts: start it again now that
		// the phone has two SIMs, as it would start on this phone.
		Robolectric.setupContentProvider(DulSimDevicesProvider.class, "com.elvator.phonepackage");
		Robolectric.setupContentProvider(ContactsProviderFixture.SimInfoDenied.class, "telephony"); // an app may not read the SIM table
	}

	/**
	 * The rest of the phone the app is installed on: it is the default SMS app, the speech host's
	 * input method is the default one, the app's package is signed (signing.pem), an account of the
	 * sign-in service (com.elvator.dmaccount) holds a token, and the notepad (above the editor's
	 * version 4119) and a calculator are installed.
	 */
	public static void phone(Application app) throws IOException {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.elvator.inputmethod/.DMInputMethod");
		try (InputStream pem = StandIns.class.getResourceAsStream("signing.pem")) {
			String base64 = new String(pem.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(Base64.getDecoder().decode(base64)) };
		}
		Account account = new Account("user@example.com", "com.elvator.dmaccount");
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "com.elvator.dmaccount", "token-user");
		app(app, "com.elvator.notepad", 4120, "记事本", "com.elvator.notepad.Notepad", "com.elvator.notepad.NoteSaveActivity");
		app(app, "com.example.calculator", 1, "计算器", "com.example.calculator.Calculator");
	}

	/** Installs an app whose first activity is its launcher entry. */
	private static void app(Application app, String name, int versionCode, String label, String... activities) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.setLongVersionCode(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		for (String activity : activities) {
			pm.addActivityIfNotPresent(new ComponentName(name, activity)).nonLocalizedLabel = label;
		}
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(name, activities[0]), launcher);
	}

	private static SubscriptionInfo sim(int id, String carrier, String number, String mnc) {
		return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(id - 1)
				.setDisplayName("SIM" + id).setCarrierName(carrier).setNumber(number)
				.setIccId("8986000000000000000" + id).setMcc("460").setMnc(mnc).setCountryIso("cn")
				.buildSubscriptionInfo();
	}

	/**
	 * Mounted external storage holding Download (with a small text file) and Music; the public
	 * directories (and so the app's external files dir) lie on it, as on a phone with one storage.
	 */
	public static File storage() throws IOException {
		Path path = RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0");
		Files.createDirectories(path);
		ShadowEnvironment.setExternalStorageDirectory(path);
		ShadowEnvironment.setExternalStoragePublicDirectory(path);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Music").mkdirs();
		File download = new File(root, "Download");
		download.mkdirs();
		Files.write(new File(download, "notes.txt").toPath(), "你好\n".getBytes(StandardCharsets.UTF_8));
		return root;
	}
}
