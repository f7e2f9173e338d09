/*
 * Handles the app's phone-related broadcasts and keeps the call state it needs in static fields,
 * because every broadcast reaches a fresh receiver instance. onReceive first records the context,
 * creates the shared handler, binds the speak service and starts PhoneCallService, then dispatches
 * on the action. RINGING builds and schedules the caller announcement, OFFHOOK switches
 * PhoneCallService into call mode and opens the in-call dialpad, and IDLE undoes both. IDLE also
 * starts polling the call log until the finished call's row shows up and its duration is spoken.
 * The timed steps all run on the one CallScheduleHandler, so they can be cancelled with
 * removeCallbacks.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.support.PhoneStateUtil;
import com.elvator.tools.tasks.GenericTaskItem;

public class CustomBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Text written by reportCallDuration and read when a delayed speak runnable runs, so a later
	 * report made within that delay replaces what gets spoken.
	 */
	static String callDurationText;

	/**
	 * Set on NEW_OUTGOING_CALL and pushed 500 ms into the future after EmptyActivity starts;
	 * gesture 256 ignores resets within 1 s of it.
	 */
	static long lastOutgoingCallTime = 0;

	/**
	 * Created lazily by onReceive or announceIncoming; all delayed work in this class is posted to
	 * it.
	 */
	public static CallScheduleHandler handler = null;

	/**
	 * True from IDLE until reportCallDuration has spoken the finished call's duration; both the
	 * poller and the observer stop when it is cleared.
	 */
	static boolean checkingCallLog = false;
	static Context appContext = null;
	/**
	 * When the call log changes during polling, the pending poll is removed and the duration is
	 * reported at once. The flag is cleared before reporting, so polling does not start again even
	 * if this report finds nothing.
	 */
	static ContentObserver callLogObserver = new ContentObserver(handler) {
		public final void onChange(boolean selfChange) {
			if ((appContext != null) && (checkingCallLog)) {
				handler.removeCallbacks(callLogChecker);
				checkingCallLog = false;
				reportCallDuration(appContext);
			}
		}
	};
	/**
	 * Polls once a second while checkingCallLog is set. A true result from reportCallDuration
	 * clears the flag and stops the re-post. If the log row appears 3 s after IDLE, runs at about
	 * 1, 2 and 3 s speak on the third.
	 */
	static final Runnable callLogChecker = new Runnable() {
		public final void run() {
			if (checkingCallLog) {
				checkingCallLog = (!CustomBroadcastReceiver
						.reportCallDuration(appContext));
			}
			if (checkingCallLog) {
				handler.postDelayed(this, 1000L);
			}
		}
	};
	/**
	 * Date of the newest call-log row already handled; a row with the same date is never reported
	 * twice.
	 */
	private static long lastCallDate = 0;

	/**
	 * Last phone state handled. PHONE_STATE and callstatechangeext can both deliver the same
	 * state, and a repeat is ignored, except RINGING, whose number may only come in a later broadcast.
	 */
	private static String lastCallState = null;
	// 表示是否有未结束的电话
	public static boolean callInProgress = false;
	/**
	 * Repeats still owed for the current ring; Integer.MAX_VALUE means repeat for as long as it
	 * keeps ringing.
	 */
	static int promptRepeatCount;
	/**
	 * Announcement text of the current ring, null outside a ring (cleared on IDLE).
	 */
	static String reportText = null;
	/**
	 * Set once the first announcement of a ring is scheduled and cleared on IDLE, so each ring
	 * schedules at most one announcement.
	 */
	private static boolean incomingAnnounced = false;
	/** The ring's pending 3 s announcement: dropped when the call is answered or rejected (PhoneCallService.reset) or ends. */
	static Runnable announcement = null;
	/**
	 * Number used by the latest announcement ("未知" when hidden); RINGING compares later broadcasts
	 * against it.
	 */
	private static String lastIncomingNumber = null;

	/**
	 * From API 23 the row limit goes in the "limit" URI parameter; earlier versions append LIMIT
	 * to the sort order. Either way the newest row by date comes first. The cursor may be null and
	 * the caller closes it.
	 */
	private static Cursor queryLatestCall(Context context,
			String[] projection) {
		ContentResolver resolver = context
				.getContentResolver();
		if (Build.VERSION.SDK_INT >= 23) {
			Uri.Builder builder = CallLog.Calls.CONTENT_URI.buildUpon();
			builder.appendQueryParameter("limit", "1");
			return resolver.query(builder.build(),
					projection, null, null, "date DESC");
		}
		return resolver.query(CallLog.Calls.CONTENT_URI,
				projection, null, null, "date DESC LIMIT 1");
	}

	/**
	 * Returns null when no ring is in progress.
	 */
	public static String getReportText() {
		return reportText;
	}

	/**
	 * Seeds lastCallDate with the newest log row so that reportCallDuration does not speak a call
	 * that was already logged. An empty log or a null cursor leaves the date unchanged.
	 */
	public static void initLastCallDate(Context context) {
		Cursor cursor = queryLatestCall(context, new String[] { "_id",
				"type", "date", "duration", "number" });

		if ((cursor != null) && (cursor.moveToFirst())) {
			lastCallDate = cursor.getLong(cursor
					.getColumnIndex("date"));
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * With one active SIM the generic "来电" wording is used and the SIM label is dropped. Otherwise
	 * the SIM info plus "卡一" is used for subscription 0, and "卡二" for any other value.
	 */
	public static void announceSimIncoming(Context ctx, int subscriptionId, String incomingNumber) {
		String simLabel = PhoneSimManager.getSimInfo(ctx, subscriptionId)
				+ ((subscriptionId == 0) ? "卡一来电," : "卡二来电,");
		if (PhoneCallHelper.getActiveSimCount(ctx) == 1) {
			announceIncoming(ctx, "", incomingNumber, "来电");
		} else {
			announceIncoming(ctx, simLabel, incomingNumber, "");
		}

	}

	/**
	 * A null or empty (hidden) number is announced as "未知". A contact name wins over location plus number.
	 */
	private static void announceIncoming(final Context ctx, String simPrefix, String incomingNumber, String callWord) {
		if (TextUtils.isEmpty(incomingNumber)) {
			incomingNumber = "未知";
		}
		// Stored even for the "未知" placeholder, so onReceive treats a hidden number as a number it
		// has already announced.
		lastIncomingNumber = incomingNumber;
		StringBuilder sb=new StringBuilder(simPrefix);
		String cachedName=DeviceInfo.getContactName(ctx, incomingNumber);
		String part;

		// An empty contact name falls through to the area lookup, and without an area only the
		// bare number is used.
		if (cachedName.length() > 0) {
			part = "[n1]" + cachedName;
		} else {
			String loc = PhoneCallHelper.getPhoneArea(incomingNumber);
			if (loc != null) {            
				part = "[n1]" + loc + incomingNumber;
			} 
			else {
				part = "[n1]" + incomingNumber;
			}
		}

		// Example: prefix "", contact "张三", word "来电" gives "[n1]张三来电".
		String finalText= sb.append(part).append(callWord).toString();


		// Updated on every call, even when the ring is already announced, so a number that arrives
		// in a later broadcast replaces the text the pending runnable will send.
		reportText=finalText;

		if (!incomingAnnounced) {
			incomingAnnounced = true;

			// The SpeakManager value wins; -1 means it is unset, and the system setting is read
			// instead, defaulting to 0.
			int repeatMode = SpeakManager.getInstance().getInt(
					"IncomingPromptAuto", -1);
			if (repeatMode == -1) {
				repeatMode = Settings.System.getInt(ctx.getContentResolver(),
						"IncomingPromptAuto", 0);
			}
			// Mode 1 repeats without limit, 2 once, 3 three times; any other value gives no
			// repeats.
			if (repeatMode == 1) {
				promptRepeatCount = Integer.MAX_VALUE;
			} else if (repeatMode == 2) {
				promptRepeatCount = 1;
			} else if (repeatMode == 3) {
				promptRepeatCount = 3;
			} else {
				promptRepeatCount = 0;
			}
			if ((promptRepeatCount > 0) && (PhoneCallHelper.isSpecialDevice())) {
				SpeakManager.getInstance();
				SpeakManager.setSpeakMode(ctx, true);
			}

			// Drops queued speech so that older items do not hold up the announcement.
			SpeakManager.getInstance().clearRemainSpeakItems();

			if (handler == null) {
				handler = new CallScheduleHandler(ctx);
			}
			// reportText is read when this runs, 3 s later, so a number that changes during that
			// wait is the one sent; the announcement goes with its ring (see announcement).
			handler.postDelayed(announcement = new Runnable() {
				public final void run() {
					// The text goes to a service in another package through an explicit package
					// target.
					Intent intent = new Intent(
							"com.elvator.dmvoice.incomingcall");
					intent.setPackage("com.elvator.phoneapp");
					intent.putExtra("reportStr", reportText);
					ctx.startService(intent);

					// Starts the repeat chain only after the first announcement has been sent.
					if (promptRepeatCount > 0) {
						repeatIncomingPrompt(ctx);
					}
				}
			}, 3000L);
		}
	}

	/**
	 * Reads the newest call-log row and speaks its duration only if the duration is non-zero, the
	 * type is 1 or 2 (CallLog incoming or outgoing), and its date differs from lastCallDate.
	 * Returns true only when it spoke, which is what tells callLogChecker to stop. A null context
	 * or an empty log returns false.
	 */
	public static boolean reportCallDuration(final Context context) {
		boolean result = false;

		if (context != null) {
			Cursor cursor = queryLatestCall(context, new String[] {
					"_id", "type", "date", "duration", "number" });

			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();

				int type = cursor.getInt(cursor
						.getColumnIndex("type"));
				long duration = cursor.getLong(cursor
						.getColumnIndex("duration"));
				long last_call_date = cursor.getLong(cursor
						.getColumnIndex("date"));

				if ((duration != 0)
						&& (((type == 1) || (type == 2)))
						&& (last_call_date != lastCallDate)) {
					lastCallDate = last_call_date;
					// Example: 3725 s gives hour 1, minute 125/60 = 2, second 5, so the text is
					// "通话时长[n2]1小时2分5秒". Zero parts are left out, so 60 s gives "1分".
					long hour = duration / 3600L;
					long minute = duration % 3600L / 60L;
					long second = duration % 60L;

					result = true;

					callDurationText = "通话时长[n2]";

					if (hour > 0L) {
						callDurationText = (callDurationText + hour + "小时");
					}
					if (minute > 0L) {
						callDurationText = (callDurationText + minute + "分");
					}
					if (second > 0L) {
						callDurationText = (callDurationText + second + "秒");
					}

					String buildKey = DeviceInfo.getDeviceSignature();

					// While the phone is still ringing, or on the two named devices, speech is
					// delayed on the handler; otherwise it starts right away.
					if ((PhoneStateUtil
							.isRinging(context))
							|| ("TCL_TCL P728M_TCL_P728M".equals(buildKey))
							|| ("Xiaomi_2014501_2014501".equals(buildKey))) {
						// The wait is 3000 ms for any listed device or when the SDK is 29 or
						// above, and 1000 ms otherwise. Both devices named in the outer test are
						// in this list, so they always wait 3000 ms.
						int delay = 1000;
						if ((!"samsung_SM-W2014_montblanc3gctc"
								.equals(buildKey))
								&& (!buildKey.contains("HUAWEI_HUAWEI G750"))
								&& (!"HUAWEI_HUAWEI G730-C00_G730-C00"
										.equals(buildKey))
								&& (!"TCL_TCL P728M_TCL_P728M".equals(buildKey))
								&& (!"Xiaomi_2014011_2014011".equals(buildKey))
								&& (!"LENOVO_Lenovo S898t+_smarttp_open"
										.equals(buildKey))
								&& (!"HUAWEI_Hol-T00_Hol-T00".equals(buildKey))
								&& (!"Xiaomi_2014501_2014501".equals(buildKey))
								&& (!buildKey.startsWith("Xiaomi_HM NOTE"))
								&& (!"BBK_vivo Y17T_bbk82_wet_jb5"
										.equals(buildKey))
								&& (!"HUAWEI_Hol-U10_Hol-U10".equals(buildKey))
								&& (Build.VERSION.SDK_INT < 29)) {
							delay = 1000;
						} else {
							delay = 3000;
						}

						handler.postDelayed(new Runnable() {
							public final void run() {
								SpeakManager.getInstance();
								SpeakManager.speakNowToEnd(context,
										callDurationText);
							}
						}, delay);
					} else {
						SpeakManager.getInstance();
						SpeakManager.speakNowToEnd(context,
								callDurationText);
					}
				}
			}

			// Closed whether or not anything was spoken.
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Decrements first, then speaks, and only recurses after speech ends if repeats remain, the
	 * phone still rings and no call is active. Mode 3 sets 3: the count goes 3→2, 2→1, 1→0 and the
	 * chain stops, giving three repeats after the first announcement.
	 */
	static void repeatIncomingPrompt(final Context context) {
		promptRepeatCount -= 1;
		SpeakManager.getInstance().speakThen(reportText + "[p600]",
				new Runnable() {
					public final void run() {
						if ((promptRepeatCount > 0)
								&& (PhoneStateUtil
										.isRinging(context))
								&& (!PhoneCallHelper
										.isInCall(context))) {
							CustomBroadcastReceiver
									.repeatIncomingPrompt(context);
						}
					}
				});
	}

	/**
	 * Call state 2 is TelephonyManager's off-hook state. The mute is cleared only while off hook
	 * and muted.
	 */
	static void unmuteMicrophone(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService("phone");
		AudioManager audioManager = (AudioManager) context
				.getSystemService("audio");
		if ((telephonyManager.getCallState() == 2)
				&& (audioManager.isMicrophoneMute())) {
			audioManager.setMicrophoneMute(false);
		}
	}

	/**
	 * appContext is saved here because the static runnables and announcements use it after this
	 * call returns.
	 */
	@SuppressLint("DefaultLocale")
	public void onReceive(Context context, Intent intent) {
		if ((context != null) && (intent != null)) {
			appContext = context;

			if (handler == null) {
				handler = new CallScheduleHandler(context);
			}

			Bundle extras = intent.getExtras();

			String action = intent.getAction();

			if (action != null) {
				// On this device, lower-priority receivers do not get the ordered broadcast;
				// handling here still continues.
				if ("samsung_GT-N7100_t03gzc".equals(DeviceInfo.getDeviceSignature())) {
					abortBroadcast();
				}

				// Done for every action, before the action is dispatched, so that PhoneCallService
				// is running for whichever branch follows.
				CallServiceManager.getInstance().bindSpeakService();

				// 启动点明通电话辅助服务
				Intent intent0 = new Intent(context, PhoneCallService.class);
				context.startService(intent0);

				// 判断是否为公放模式
				boolean isSpeakphoneOn = PhoneCallHelper.isSpeakerphoneOn(context);

				if (action.equals("com.elvator.action.volumedown_dbclick")) {
					// 在通话过程中双击音量键打开点明通触摸拨号盘窗口便于用户进行敲键
					if (PhoneCallHelper.isInCall(context)) {
						// Drops pending scheduled work before a mode-2 schedule is posted 100 ms
						// later.
						CallScheduleHandler.cancelPendingCall();

						PhoneCallHelper.showDialpadInCall(context);

						handler.scheduleCall(100L, true, "", "", 2);
					}
				} else if (action.equals("com.elvator.action.volumeup_pressed")) {
					Intent serviceIntent = new Intent(context, PhoneCallService.class);
					serviceIntent.putExtra("Command", 1);
					context.startService(serviceIntent);
				} else if (action.equals("com.elvator.action.special_gesture")) {
					// Gestures only act while the last phone state is known and not IDLE.
					if ((lastCallState != null)
							&& (!lastCallState
									.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
						int gesture = intent.getIntExtra(
								"GestureId", -1);
						// Gesture 3 ends the call and speaks guidance if the quick end fails; the
						// ringer is silenced either way.
						if (gesture == 3) {
							if (!PhoneCallHelper.endCallQuick(context)) {
								SpeakManager.getInstance();
								SpeakManager.speakNow(context,
										"请触摸到接听键后左划拒绝或者按提示音操作");
							}
							DeviceInfo.silenceRinger(context);
							if (CallServiceManager.getInstance().getCallService() != null) {
								CallServiceManager.getInstance().getCallService()
										.reset();
							}
							if (PhoneCallHelper.isSpecialDevice()) {
								SpeakManager.getInstance();
								SpeakManager.setSpeakMode(
										context, true);
							}
						} else if (gesture == 4) {
							if (PhoneCallHelper.isInCall(context)) {
								if (CallServiceManager.getInstance().getCallService() != null) {
									CallServiceManager.getInstance().getCallService()
											.reset();
								}
							} else {
								if (Build.VERSION.SDK_INT >= 21) {
									PhoneCallService
											.answerIncomingCall(context);
								} else {
									if (!PhoneCallHelper.answerIncomingCall(context)) {
										PhoneCallService
												.answerIncomingCall(context);
									}
									DeviceInfo
											.silenceRinger(context);

									if (CallServiceManager.getInstance().getCallService() != null) {
										CallServiceManager.getInstance().getCallService()
												.reset();
									}

									if (PhoneCallHelper
											.isSpecialDevice()) {
										SpeakManager
												.getInstance();
										SpeakManager
												.setSpeakMode(
														context,
														true);
									}
								}
							}
						} else if (gesture == 256) {
							if (CallServiceManager.getInstance().getCallService() != null) {
								if (CallServiceManager.getInstance().getCallService()
										.getCallMode() == 2) {
									// abs also covers the future time set after EmptyActivity
									// starts: with lastOutgoingCallTime = t + 500, resets are
									// ignored until t + 1500.
									if (Math.abs(System
											.currentTimeMillis()
											- lastOutgoingCallTime) > 1000L) {
										CallServiceManager.getInstance().getCallService()
												.reset();
									}
								}
							}
						}
					}

				} else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
					callInProgress = true;

					CallScheduleHandler.cancelPendingCall();

					SpeakManager.getInstance().clearRemainSpeakItems();

					String phoneNumber = intent
							.getStringExtra("android.intent.extra.PHONE_NUMBER");

					if (phoneNumber != null) {
						// Redialing the number last dialed in DirectDialActivity sets the
						// EmptyActivity flag; IDLE clears both values.
						if (phoneNumber.equals(DirectDialActivity.lastDialedNumber)) {
							EmptyActivity.useNewTaskFlags = true;
						}
					}

					PhoneCallHelper.saveLastPhoneNumber(context, phoneNumber);

					// Command 2 is sent only when the speakerphone is off.
					if (!isSpeakphoneOn) {
						Intent serviceIntent = new Intent(context, PhoneCallService.class);
						serviceIntent.putExtra("Command", 2);
						context.startService(serviceIntent);
					}

					KeypadLayout.loadKeypadLayout();
					TouchHandler.setNeedsRefresh(true);
					lastOutgoingCallTime = System.currentTimeMillis();
				} else {
					if (action.equals("android.intent.action.PHONE_STATE")
							|| action.equals("com.elvator.phonepackage.callstatechangeext")) {
						String state = extras
								.getString("state");

						if ((state != null) && ((!state.equals(lastCallState))
								|| (state.equals(TelephonyManager.EXTRA_STATE_RINGING)))) {
							lastCallState = state;

							if (state
									.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			
								callInProgress = true;

								CallScheduleHandler.cancelPendingCall();

								String incomingNumber = null;

								// The SIM-labelled announcement needs both a number and a
								// "subscription" extra whose operator name is non-empty. It marks
								// the ring as announced, so the plain announcement below is
								// skipped for the same number.
								if (extras
										.getString("incoming_number") != null) {
									incomingNumber = extras
											.getString("incoming_number");

									if (extras.containsKey("subscription")) {
										int subscription = extras
												.getInt("subscription");

										if (!TextUtils
												.isEmpty(SubscriptionPhoneStateListener
														.getOperatorName(
																context,
																subscription))) {
											announceSimIncoming(appContext,
													subscription,
													incomingNumber);
										}
									}
								}

								PhoneCallHelper.saveLastPhoneNumber(context,
										incomingNumber);

								if (DeviceInfo.getDeviceSignature()
										.equals("samsung_GT-I8558_delos3gzm")) {
									SpeakManager.getInstance();
									SpeakManager.setSpeakMode(context, true);
								}

								// A ring announces when it has not yet been announced or when a
								// different non-null number arrives. An empty number after an
								// announcement keeps the earlier number for the schedule below,
								// instead of replacing the text.
								if ((!incomingAnnounced)
										|| ((incomingNumber != null) && (!incomingNumber
												.equals(lastIncomingNumber)))) {
									if ((incomingAnnounced)
											&& (TextUtils
													.isEmpty(incomingNumber))) {
										incomingNumber = lastIncomingNumber;
									} else {
										announceIncoming(appContext, "",
												incomingNumber, "来电");
									}
								}

								String contactName = DeviceInfo.getContactName(
										context, incomingNumber);

								// Mode 1 is scheduled 1 s later with the number and contact name
								// resolved above.
								handler.scheduleCall(1000L, true,
										incomingNumber, contactName, 1);
							} else {
								if (state
										.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
									callInProgress = true;

									CallScheduleHandler.cancelPendingCall();

									SpeakManager.getInstance().clearRemainSpeakItems();

									if ((DeviceInfo.getDeviceSignature()
											.equals("samsung_GT-I8558_delos3gzm"))
											|| (DeviceInfo.getDeviceSignature()
													.equals("samsung_SM-W2014_montblanc3gctc"))) {
										SpeakManager.getInstance();
										SpeakManager
												.setSpeakMode(context, false);
									}

									// Command 10 with the speaker off, 8 with it on.
									Intent serviceIntent = new Intent(context, PhoneCallService.class);
									if (!isSpeakphoneOn) {
										serviceIntent.putExtra("Command", 10);
									} else {
										serviceIntent.putExtra("Command", 8);
									}
									context.startService(serviceIntent);

									unmuteMicrophone(appContext);

									if (CallServiceManager.getInstance().getCallService() != null) {
										CallServiceManager.getInstance().getCallService()
												.reset();
									}
									// Asks for a click on the ImageButton whose description is
									// "显示拨号键盘". A status of 0 retries every 500 ms: retriesLeft
									// goes 3→2→1→0, so there are at most three retries before mode
									// 2 is scheduled. Any non-zero status schedules it at once.
									final GenericTaskItem item = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"显示拨号键盘\",\"index\":-1,\"matcheWithEquals\":true}");
									int status = SpeakManager.getInstance()
											.requestJsonAction(
													JSON.toJSONString(item));
									if (status == 0) {
										handler.postDelayed(new Runnable() {
											private int retriesLeft = 3;

											public final void run() {
												int status = SpeakManager.getInstance()
														.requestJsonAction(JSON.toJSONString(item));
												retriesLeft--;
												if ((status != 0)
														|| (retriesLeft <= 0)) {
													handler.scheduleCall(500L,
															true, "", "", 2);
												} else {
													handler.postDelayed(this,
															500L);
												}
											}
										}, 500L);
									} else {
										// Here mode 2 is scheduled after 100 ms. After the device
										// delay (5000 ms on the two named devices, 1000 ms
										// otherwise) the mic is unmuted again and the dialpad
										// shown, starting EmptyActivity first on SDK 21+ or the
										// listed devices.
										long delay = 1000L;
										if (("YuLong_Coolpad 8675-A_Coolpad8675-A"
												.equals(DeviceInfo.getDeviceSignature()))
												|| ("Xiaomi_Redmi Note 3_hennessy"
														.equals(DeviceInfo.getDeviceSignature()))) {
											delay = 5000L;
										} else {
											delay = 1000L;
										}
										handler.scheduleCall(100, true, "", "",
												2);

										handler.postDelayed(new Runnable() {
											public final void run() {
												unmuteMicrophone(appContext);

												if ((Build.VERSION.SDK_INT >= 21)
														|| ("LENOVO_Lenovo K30-T_Kraft-T"
																.equals(DeviceInfo
																		.getDeviceSignature()))
														|| ("samsung_SM-A7100_a7xltezc"
																.equals(DeviceInfo
																		.getDeviceSignature()))
														|| ("YuLong_Coolpad 8675-A_Coolpad8675-A"
																.equals(DeviceInfo
																		.getDeviceSignature()))) {
													EmptyActivity.start(
															appContext, false);
													CustomBroadcastReceiver.lastOutgoingCallTime = (System
															.currentTimeMillis() + 500L);
												}

												PhoneCallHelper
														.showDialpadInCall(appContext);
											}
										}, delay);
									}
								} else if (state
										.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
									// Cleanup runs only if a ring, an answer or an outgoing call
									// set callInProgress, so a repeated IDLE does nothing here.
									if (callInProgress) {
										if (SpeakManager.getInstance()
												.getBool(
														"OffhookUpVolumnEnabled",
														false)) {
											// Volume restoring runs only when the
											// "OffhookUpVolumnEnabled" option is on.
											CallVolumeGuard.restoreVolumes();
											PhoneCallHelper.restoreVoiceState(context);
											CallVolumeGuard.shortenDelay();
											CallVolumeGuard.startMonitoring(context);
										}

										SimSelecter.restoreSetting(context);

										DtmfSender.getInstance();
										DtmfSender.setSendDtmfInShortcut(false);

										SpeakManager.getInstance();

										SpeakManager
												.setSpeakMode(context, false);
										TouchHandler.setNeedsRefresh(true);
										Intent serviceIntent = new Intent(context, PhoneCallService.class);
										serviceIntent.putExtra("Command", 4);
										context.startService(serviceIntent);

										handler.scheduleCall(100, false, null,
												null, 0);

										if ("LENOVO_Lenovo K30-T_Kraft-T"
												.equals(DeviceInfo.getDeviceSignature())) {
											EmptyActivity.start(appContext,
													false);
										}

										callInProgress = false;

										// Removes any earlier poller before posting, so only one
										// poll chain runs; the first check comes 1 s after IDLE.
										handler.removeCallbacks(callLogChecker);
										checkingCallLog = true;
										handler.postDelayed(callLogChecker,
												1000L);
									}

									// Per-ring state is reset on every IDLE, and the pending
									// announcement is removed so that it cannot fire after the
									// call has ended.
									incomingAnnounced = false;
									reportText = null;
									handler.removeCallbacks(announcement);
									DirectDialActivity.lastDialedNumber = null;
									EmptyActivity.useNewTaskFlags = false;

									// On SDK 24 and above, message 1 is sent only when
									// PhoneCallService has a context, that is, when it is running.
									if ((Build.VERSION.SDK_INT >= 24)
											&& (PhoneCallService.serviceContext != null)) {
										PhoneCallService.messageHandler
												.sendEmptyMessage(1);
									}
								}
							}
						}
					} else if (action.equals("com.elvator.simaction")) {
						// Acts only when both SIM slots report state 5. CURRENT_NETWORK 1 is
						// spoken as "卡二", and any other value, including the -1 default, as "卡一".
						if ((PhoneSimManager.getSimState(appContext, 0) == 5)
								&& (PhoneSimManager.getSimState(appContext, 1) == 5)) {
							int network = Settings.System.getInt(
									context.getContentResolver(),
									"CURRENT_NETWORK", -1);
							String simInfo = PhoneSimManager
									.getSimInfo(context, network);
							if ((simInfo != null) && (simInfo.length() > 0)) {
								SpeakManager.getInstance()
										.speakQueued(
												"切换为"
														+ simInfo
														+ ((network == 1) ? "卡二"
																: "卡一"));
							}
						}
					} else if (action
							.equals("com.elvator.phonepackage.toggle.speakphone")) {
						// Passes true to EmptyActivity, unlike the false used in the call-state
						// branches.
						EmptyActivity.start(context, true);
					}
				}
			}
		}
	}

}
