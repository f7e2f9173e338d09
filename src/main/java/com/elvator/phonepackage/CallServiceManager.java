/*
 * Process-wide holder for the phone call state and for the link to the separate speech service.
 * Callers get the single instance through getInstance, register the running PhoneCallService with
 * setCallService, then call bindSpeakService. The shared static speakConnection fills speakService
 * when the bind completes and clears it on disconnect. getScreenRect picks a screen rectangle for
 * the current device from a fixed table, or derives one from the screen size SpeakManager last
 * reported, and caches the result.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SettingsReloadListener;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

import java.util.HashMap;

public final class CallServiceManager {
	/**
	 * Set elsewhere; SpeakServiceConnection answers the incoming call once the service connects
	 * while this flag is true, then clears it.
	 */
	public static boolean speakBound = false;
	public static ISpeakService speakService = null;
	public static ServiceConnection speakConnection = new SpeakServiceConnection();
	static final SettingsReloadListener offhookListener = new OffhookVolumeListener();
	private static CallServiceManager instance;

	private ContactItem callListener = null;
	private boolean callActive = false;
	private PhoneCallService callService = null;
	private static HashMap<String, Rect> deviceRects;

	public static CallServiceManager getInstance() {
		if (instance == null) {
			instance = new CallServiceManager();
			// The table is filled only here, on first creation, so getScreenRect relies on
			// getInstance having run before it.
			deviceRects = new HashMap<String, Rect>();
			deviceRects.put("Lenovo_Lenovo A520_lenovo73_gb", new Rect(48, 500, 240, 660));
			deviceRects.put("HTC_HTC Wildfire S A510e_htc_marvel", new Rect(8, 430, 152, 474));
			deviceRects.put("HTC_Inspire 4G_htc_ace", new Rect(12, 720, 232, 790));
			deviceRects.put("HTC_HTC Incredible S_htc_vivo", new Rect(12, 720, 232, 790));
			deviceRects.put("Yusun_W708&W706_huaqin73cu_gb", new Rect(12, 690, 232, 756));
			deviceRects.put("Lenovo_Lenovo A65_a65cu", new Rect(29, 328, 77, 377));
			deviceRects.put("unknown_dawei_dawei", new Rect(25, 391, 93, 436));
			deviceRects.put("lenovo_Lenovo A750_lenovo75_cu_gb", new Rect(43, 528, 158, 635));
			deviceRects.put("Bird_HTC Desire HD_bird73_gb", new Rect(35, 671, 222, 732));
			deviceRects.put("LENOVO_Lenovo A369_A369", new Rect(35, 690, 225, 760));
		}
		return instance;
	}

	public final void setCallService(PhoneCallService service) {
		this.callService = service;
	}

	public final void setCallListener(ContactItem item) {
		this.callListener = item;
	}

	public final ContactItem getCallListener() {
		return callListener;
	}

	public final void markCallActive() {
		this.callActive = true;
	}

	public final boolean isCallActive() {
		return this.callActive;
	}

	public final PhoneCallService getCallService() {
		return callService;
	}

	private Rect screenRect = null;

	/**
	 * The cached value is kept once it is non-null. Devices that match no branch leave it null, so
	 * the lookup runs again on every call and the method returns null.
	 */
	final Rect getScreenRect() {
		if (screenRect == null) {
			// Exact keys are tried first. The substring and startsWith tests below are
			// case-sensitive, so a "LENOVO_" or "lenovo_" device that is not listed falls through
			// to null.
			String key = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
			if (deviceRects.containsKey(key)) {
				screenRect = deviceRects.get(key);
			} else {
				if (key.indexOf("_W708&W706_") != -1 || key.indexOf("_huaqin73cu_") != -1) {
					screenRect = deviceRects.get("Yusun_W708&W706_huaqin73cu_gb");
				} else if (key.startsWith("HTC")) {
					if (SpeakManager.getInstance().getLastX() == 480 && SpeakManager.getInstance().getLastY() == 800) {
						screenRect = deviceRects.get("HTC_Inspire 4G_htc_ace");
					} else if (SpeakManager.getInstance().getLastX() == 320 && SpeakManager.getInstance().getLastY() == 480) {
						screenRect = deviceRects.get("HTC_HTC Wildfire S A510e_htc_marvel");
					} else {
						// Example: a 540x960 HTC screen gives Rect(8, 880, 270, 960), a band 80
						// pixels tall at the bottom of the screen.
						screenRect = new Rect(8, SpeakManager.getInstance().getLastY() - 80, SpeakManager.getInstance().getLastX() / 2, SpeakManager.getInstance().getLastY());
					}
				} else if (key.startsWith("Lenovo")) {
					if (SpeakManager.getInstance().getLastX() == 480 && SpeakManager.getInstance().getLastY() == 800) {
						screenRect = new Rect(48, 530, 160, 630);
					} else {
						// Scales the 480x800 Lenovo table entry to the screen with integer math.
						// Example: 720x1280 gives Rect(72, 800, 240, 1056).
						screenRect = new Rect(SpeakManager.getInstance().getLastX() * 48 / 480, SpeakManager.getInstance().getLastY() * 500 / 800, SpeakManager.getInstance().getLastX() / 3, SpeakManager.getInstance().getLastY() * 660 / 800);
					}
				}
			}
		}
		return screenRect;
	}

	/**
	 * Binds only when there is no speech service yet, a call service is registered, and both
	 * packages are installed. The connection callback sets speakService, so a later call does
	 * nothing until a disconnect clears it.
	 */
	public final void bindSpeakService() {
		if (com.elvator.phonepackage.CallServiceManager.speakService == null && 
				callService != null
				&& DeviceInfo.isPackageInstalled(callService, callService.getPackageName())
				&& DeviceInfo.isPackageInstalled(callService, "com.elvator.phoneapp")) {
			callService
					.bindService(
							SpeakManager.newServiceIntent(),
									com.elvator.phonepackage.CallServiceManager.speakConnection,
							Context.BIND_AUTO_CREATE);
		}
	}
}
