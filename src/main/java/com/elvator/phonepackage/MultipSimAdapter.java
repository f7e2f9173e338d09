package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * Which SIM a message or call belongs to: the SIM column of the SMS and call-log providers (named
 * differently on MediaTek phones), and the subscription ids of the two slots.
 */
public final class MultipSimAdapter {
	private static MultipSimAdapter instance;

	private Boolean mtkDevice;

	private MultipSimAdapter() {
	}

	public static synchronized MultipSimAdapter getInstance() {
		if (instance == null) {
			instance = new MultipSimAdapter();
		}
		return instance;
	}

	/** MediaTek phones keep the SIM of a message in "sim_id". */
	public boolean isMtkDevice() {
		if (mtkDevice == null) {
			boolean found;
			try {
				Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				found = true;
			} catch (ClassNotFoundException e) {
				found = false;
			}
			mtkDevice = found;
		}
		return mtkDevice;
	}

	/** The SMS provider's SIM column. */
	public String getSms_column_name() {
		return isMtkDevice() ? "sim_id" : "sub_id";
	}

	/** The call log's SIM column. */
	private String getCall_column_name() {
		return isMtkDevice() ? "simid" : "subscription_id";
	}

	/** The subscription the message came in on (set from the delivering broadcast), -1 if unknown. */
	public int getSubId(SmsMessage sms) {
		try {
			return (Integer) SmsMessage.class.getMethod("getSubId").invoke(sms);
		} catch (Exception e) {
			return -1;
		}
	}

	public int getSimId0(Context context) {
		return getSimId(context, 0);
	}

	public int getSimId1(Context context) {
		return getSimId(context, 1);
	}

	private int getSimId(Context context, int slot) {
		try {
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
			return info != null ? info.getSubscriptionId() : -1;
		} catch (SecurityException e) {
			return -1;
		}
	}

	/**
	 * "卡一" or "卡二" (as CallLogItem reads it) for the SIM of the cursor's row (an SMS when isSms,
	 * else a call), "" with fewer than two active SIMs or when the row names no known SIM. An SMS
	 * row holds the slot index (0 or 1, as SMSBroadcaseReceiver writes it), a call row the
	 * subscription id.
	 */
	public String getSlotDes(Context context, Cursor cursor, boolean isSms, int activeSimCount) {
		if (activeSimCount < 2 || cursor == null) {
			return "";
		}
		int column = cursor.getColumnIndex(isSms ? getSms_column_name() : getCall_column_name());
		if (column == -1 || cursor.isNull(column)) {
			return "";
		}
		int value;
		try {
			value = Integer.parseInt(cursor.getString(column));
		} catch (NumberFormatException e) {
			return "";
		}
		int slot = -1;
		if (isSms && (value == 0 || value == 1)) {
			slot = value;
		} else if (value == getSimId0(context)) {
			slot = 0;
		} else if (value == getSimId1(context)) {
			slot = 1;
		}
		return slot == -1 ? "" : slot == 0 ? "卡一" : "卡二";
	}

	/** Works out once which SIM columns this phone's providers use, before the first lookup. */
	public void checkAdapter(Context context) {
		isMtkDevice();
	}

	/** Forgets what checkAdapter worked out, so the next lookup works it out again (PhoneCallService command 0x40). */
	public void clearCache() {
		mtkDevice = null;
	}

	/** Speaks what the adapter works with: the SIM columns and the slots' subscription ids (PhoneCallService command 0x80). */
	public void sendTestData(Context context) {
		com.elvator.common.SpeakManager.getInstance().speak("短信卡列" + getSms_column_name() + ",通话卡列" + getCall_column_name()
				+ ",卡一" + getSimId0(context) + ",卡二" + getSimId1(context));
	}

	/** The slot (0 or 1) of the SIM of the cursor's row (an SMS when isSms, else a call); 0 when the row names no known SIM. */
	public int getSlotId(Context context, Cursor cursor, boolean isSms) {
		int column = cursor.getColumnIndex(isSms ? getSms_column_name() : getCall_column_name());
		if (column == -1 || cursor.isNull(column)) {
			return 0;
		}
		int value;
		try {
			value = Integer.parseInt(cursor.getString(column));
		} catch (NumberFormatException e) {
			return 0;
		}
		if (isSms && (value == 0 || value == 1)) {
			return value;
		}
		return value == getSimId1(context) ? 1 : 0;
	}
}
