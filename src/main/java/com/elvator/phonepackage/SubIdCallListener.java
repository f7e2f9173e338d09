/*
 * Per-slot call-state listener tied to a subscription by writing the slot's subId into
 * PhoneStateListener's private mSubId field. On ringing it either silences and ends a blocked
 * call, scheduling DelayedRingerRestore and RingerSilenceRestore on a shared handler, or stores
 * the number and slot in static fields and announces the call. callState is kept so the delayed
 * retry can read it. The static silenceCalls flag is set on silencing and on off-hook and cleared
 * on idle.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 按卡槽对应的 subId 监听来电状态
 */
public final class SubIdCallListener extends PhoneStateListener {

	Context context = null;

	private int slot = -1;

	int callState = TelephonyManager.CALL_STATE_IDLE;

	public static String pendingNumber;
	public static int pendingSlot;

	// 获取PhoneStateListener中的mSubId
	private static final Field subIdField;

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread must have one; both delayed tasks run on it.
	 */
	private static final Handler handler = new Handler();

	static {
		subIdField = SubscriptionPhoneStateListener.findField(
				PhoneStateListener.class, "mSubId");
	}

	public SubIdCallListener(Context context, int slot) {
		this.context = context;
		this.slot = slot;
		// A missing mSubId field makes every construction fail, so callers must expect
		// UnsupportedOperationException.
		if (subIdField == null) {
			throw new UnsupportedOperationException();
		}
		if (!subIdField.isAccessible()) {
			subIdField.setAccessible(true);
		}
		int subId = PhoneCallHelper.getSubIdBySlot(context, slot);
		SubscriptionPhoneStateListener.setFieldValue(this, subIdField, subId);
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		super.onCallStateChanged(state, number);
		callState = state;

		if (state == TelephonyManager.CALL_STATE_RINGING) {
			BlacklistDatabase.getInstance(context);
			if (BlacklistDatabase.isBlocked(number, 0)) {
				// 骚扰电话静音
				if (BlacklistDatabase.silenceCalls)
					return;
				// Because the method has already returned when silenceCalls is set, the audio
				// state is captured only once. A second ringing event would otherwise save the
				// silent mode set here and later restore silence.
				BlacklistDatabase.silenceCalls = true;
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				int callVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);
				int musicVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int ringerMode = audioManager.getRingerMode();
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				PhoneCallHelper.endCurrentCall(context, false);

				// At 3 s the call is ended again if it still rings. At 3.5 s the ringer
				// mode and saved volumes are restored and the call log entry is deleted.
				handler.postDelayed(new DelayedRingerRestore(this), 3000);
				handler.postDelayed(new RingerSilenceRestore(this,
						audioManager, callVolume, musicVolume, ringerMode, number), 3500);
			} else {
				int targetSlot = slot;
				// 取不到本卡槽的 subId 时，改用另一张卡
				if (PhoneCallHelper.getSubIdBySlot(context, slot) == -1) {
					targetSlot = 1 - slot;
				}
				// These fields are static, so they hold the latest announced call across all
				// instances; they are set before the announcement.
				pendingSlot = targetSlot;
				pendingNumber = number;
				CustomBroadcastReceiver.announceSimIncoming(context,
						targetSlot, number);
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistDatabase.silenceCalls = false;
			if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc"
					.equals(DeviceInfo.getDeviceSignature())) {
				// This runs only on one exact device signature, within 150 seconds of boot as
				// counted by elapsedRealtime, and only when a call service is present.
				if (SystemClock.elapsedRealtime() < 150000) {
					if (CallServiceManager.getInstance().getCallService() != null) {
						CallServiceManager.getInstance().getCallService().reset();
					}
				}
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			BlacklistDatabase.silenceCalls = true;
		}
	}

	public static String getOperatorName(Context context, int slot) {
		int subId = PhoneCallHelper.getSubIdBySlot(context, slot);
		String operatorName = "";

		if (subId == -1) {
			return operatorName;
		}

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class clazz = tm.getClass();
			Method m = clazz.getMethod("getNetworkOperatorName", int.class);
			operatorName = (String) m.invoke(tm, subId);
			// "電信" replaces one exact English operator name. A name with "中国" and no comma loses
			// its first two characters, so "中国XX" becomes "XX". Any other name, including null or
			// one with a comma, is replaced by the IMSI mapping. A subId of -1 has already
			// returned an empty string.
			if (operatorName != null && operatorName.equals("China Telecom")) {
				operatorName = "电信";
			} else if (operatorName != null && operatorName.contains("中国")
					&& !operatorName.contains(",")) {
				// 避免 中国电信,中国电信
				operatorName = operatorName.substring(2);
			} else {
				m = clazz.getMethod("getSubscriberId", int.class);
				String iMSI = (String) m.invoke(tm, subId);
				return PhoneCallHelper.getOperatorName(iMSI);
			}
		} catch (Exception e) {
			e.printStackTrace();
			operatorName = "";
		}
		return operatorName;
	}
}
