/*
 * Runs a spoken, multi-level settings list for ringer mode, vibration, ringtones and stream
 * volumes. onCreate reads the launch mode: mode 1 pushes the main level, where mainRefresher
 * rebuilds the items and mainClickListener acts on taps, and sub-lists are pushed with their own
 * refresher and click listener. Volume edits start a selector activity and come back through
 * onActivityResult by request code, with the static streamType and savedVolume carrying the stream
 * and its old value across that round trip. Ringtone picks go through DeviceInfo and end in
 * resetRingtone, which pops the list. Modes 4 and 5 skip the menu, open the media or ring volume
 * selector at once, and finish when it returns.
 */
package com.elvator.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.FileExplorer;
import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.R;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.ui.CommonListActivity;

public class RingAndVolumeSettings extends CommonListActivity {
	/**
	 * Set true only when the SMS ringtone list is entered and cleared by resetRingtone when a list
	 * is left. It is passed on to DeviceInfo.setRingtone and setRingtoneFromFile. Being static, it
	 * is shared by every instance.
	 */
	static boolean ringtoneChanged = false;
	/**
	 * 1 shows the menu. 4 and 5 open the media or ring volume selector directly, and a volume
	 * result in those modes finishes the activity (see onActivityResult).
	 */
	private int launchMode = 1;	// 启动模式

	/**
	 * Marker value for the stored SMS ringtone. mainRefresher treats it like a file that can't be
	 * played and replaces it with the default notification URI.
	 */
	public final String unsetValue = "sms_key_ringtone_unset";
	
	/**
	 * Set by onNewIntent, so a volume result in launch modes 4 and 5 keeps the activity open
	 * instead of finishing it.
	 */
	private boolean fromNewIntent = false;
	
	/**
	 * Chosen by a ringtone entry before its list is pushed, and read by that list's refresher, its
	 * click listener and the file result. The SIM 2 entry stores 8.
	 */
	static int ringtoneType = RingtoneManager.TYPE_RINGTONE; 
	RingtoneManager ringtoneManager;
	
	/**
	 * streamType and savedVolume are set just before a volume selector starts with request code 6,
	 * so cancelling it can put the stream back to its old volume.
	 */
	static int streamType;
	static int savedVolume;
	
	/**
	 * Preview being played, if any; back and resetRingtone stop it.
	 */
	public Ringtone currentRingtone;
	
	AudioManager audioManager;
	/**
	 * Ringer mode read at the last main-menu refresh. The vibrate list uses it to decide whether
	 * to re-apply a silent ringer mode.
	 */
	int ringerMode;
	
	/**
	 * Handles picks in the list built by ringtoneRefresher. Positions line up with that
	 * refresher's cursor rows, plus one trailing entry.
	 */
	AdapterView.OnItemClickListener ringtoneClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The last row is the 更多铃声 entry appended after the cursor rows, so it opens the file
			// explorer. Its result comes back as request code 26.
			if(position == items.size() - 1)
			{
				SpeakManager.getInstance().speakQueued("进入");
				Intent navigateIntent = new Intent(RingAndVolumeSettings.this, FileExplorer.class);
				navigateIntent.putExtra("InvokeType", 1);
				startActivityForResult(navigateIntent, 26);
			}else{
				try {
					int ringtoneTypeNow = RingAndVolumeSettings.ringtoneType;
					// The position is a cursor row of the same RingtoneManager that built the
					// list. A null URI falls back to the default URI of the current type.
					Uri ringtoneUri = ringtoneManager.getRingtoneUri(position);
					if (ringtoneUri == null) {
						ringtoneUri = RingtoneManager.getDefaultUri(RingAndVolumeSettings.ringtoneType);
					} 
					// Any exception here is reported by speech. In both cases resetRingtone then
					// stops the preview and leaves the list.
					DeviceInfo.setRingtone(RingAndVolumeSettings.this, ringtoneUri, RingAndVolumeSettings.ringtoneType, RingAndVolumeSettings.ringtoneChanged);
				} catch (Exception e) {
					SpeakManager.getInstance().speak("设置失败，没有权限");
				}
				resetRingtone();
			}
		}
	};

	/**
	 * Rebuilds the ringtone list from a fresh RingtoneManager cursor: one item per row, numbered
	 * from 0, titled from column 1, then the extra entry. With three ringtones the rows are
	 * positions 0 to 2 and the entry sits at 3, which is items.size() - 1. An empty cursor leaves
	 * only the entry.
	 */
	Callback ringtoneRefresher = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			int pos = 0;
			ringtoneManager = new RingtoneManager(RingAndVolumeSettings.this);
			// Type 8 (SIM 2) is no media store type, whose query would be empty: SIM 2 picks from the
			// phone ringtones.
			ringtoneManager.setType(ringtoneType == 8 ? RingtoneManager.TYPE_RINGTONE : ringtoneType);
			Cursor ringCursor = ringtoneManager.getCursor();
			if (ringCursor.moveToFirst()) {
				do {
					items.add(new RingItem(RingAndVolumeSettings.this, pos, ringCursor.getString(1)));
					pos++;
				} while (ringCursor.moveToNext());
			}

			items.add(new RingItem(RingAndVolumeSettings.this, pos, "更多铃声"));
		}
	};

	/**
	 * The resource ids double as item keys; vibrateClickListener switches on them.
	 */
	int[] vibrateModeIds = new int[] { R.string.vibrate_always, R.string.vibrate_never, R.string.vibrate_only_silent,
			R.string.vibrate_unless };
	Callback vibrateRefresher = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			for (int i = 0; i < vibrateModeIds.length; i++) {
				items.add(new MenuItem(vibrateModeIds[i], getString(vibrateModeIds[i])));
			}
		}
	};
	
	/**
	 * Acts on main-menu taps by the string resource id held in each item's position field, not by
	 * list position. Rows that mainRefresher leaves out therefore don't shift the cases.
	 */
	private AdapterView.OnItemClickListener mainClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Built for every tap, but only the ring and notification volume cases fill it and
			// start it.
			Intent volumeIntent = new Intent(RingAndVolumeSettings.this, com.elvator.common.SelectorWidget.class);
			volumeIntent.putExtra("NextValueWithLimit", true);
			MenuItem item = (MenuItem) items.get(position);
			
			switch (item.position) {
			case R.string.volume_recover_to:
				Intent volumeRecoverIntent = new Intent(RingAndVolumeSettings.this, SelectorWidget.class);
				volumeRecoverIntent.putExtra("NextValueWithLimit", true);
				volumeRecoverIntent.putExtra("Selectors", 1);
				volumeRecoverIntent.putExtra("StartValue1", 0);
				// The stored value defaults to 8, and 0 means off (mainRefresher shows it as 关闭).
				// The chosen value comes back as request code 31.
				int volumeRecoverTo = SpeakManager.getInstance().getInt("volume_recover_to", 8);
				int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Streams with 100 or more steps are offered in tens: a maximum of 150 gives a
				// range of 0 to 15.
				if (max >= 100) {
					volumeRecoverIntent.putExtra("EndValue1", max / 10);
					volumeRecoverIntent.putExtra("CurrentValue1", volumeRecoverTo);
				} else {
					volumeRecoverIntent.putExtra("EndValue1", max);
					volumeRecoverIntent.putExtra("CurrentValue1", volumeRecoverTo);
				}
				volumeRecoverIntent.putExtra("CounterPrompt1", "请设置媒体音量自动恢复至，当前为");
				volumeRecoverIntent.putExtra("recover", true);
				startActivityForResult(volumeRecoverIntent, 31);
				break;
			case R.string.adjust_stream_ring_with_key:
				// On the first use (the _w flag defaults to true) an explanation is shown.
				// Confirming clears that flag, so later taps toggle directly; cancelling changes
				// nothing.
				if (SpeakManager.getInstance().getBool("adjust_stream_ring_with_key_w", true)) {
					String message = "开启后，在读屏未发声，且没有任何媒体在播放时，按音量键可调节铃声音量。您还可以从读屏设置/提示设置中打开朗读调节音量提示，以时时了解所调整的音量类型。";
					ConfirmDialog.showConfirm(RingAndVolumeSettings.this, message, new ResultListener() {
						@Override
						public void onResult(boolean isOK) {
							if (isOK) {
								SpeakManager.getInstance().setBool("adjust_stream_ring_with_key_w", false);
								
								boolean enabled = SpeakManager.getInstance().getBool("adjust_stream_ring_with_key", false);
								SpeakManager.getInstance().setBool("adjust_stream_ring_with_key",
										!enabled);

								if (enabled) {
									SpeakManager.getInstance().speakQueued("已关闭");
								} else {
									SpeakManager.getInstance().speakQueued("已开启");
								}

								mainRefresher.onTriggered();
								adapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					boolean enabled = SpeakManager.getInstance().getBool("adjust_stream_ring_with_key", false);
					SpeakManager.getInstance().setBool("adjust_stream_ring_with_key",
							!enabled);

					if (enabled) {
						SpeakManager.getInstance().speakQueued("已关闭");
					} else {
						SpeakManager.getInstance().speakQueued("已开启");
					}

					mainRefresher.onTriggered();
					adapter.notifyDataSetChanged();
				}
				break;
			case R.string.slientmode:
				// The state is taken from the stored slientMode flag, not from the current ringer
				// mode.
				boolean isSilentMode = SpeakManager.getInstance().getBool("slientMode", false);
				try {
					if (!isSilentMode) {
						// 假如静音模式原来是关闭的，我们给开启
						// 需要算出来原先那一堆振动设置的状态

						boolean vibrateInSilent = 1 == Settings.System.getInt(getContentResolver(),
								Settings.System.VIBRATE_IN_SILENT, 1);
						// Turning it on picks vibrate when VIBRATE_IN_SILENT is 1, which is also
						// assumed when the setting is absent, and full silence otherwise.
						audioManager.setRingerMode(vibrateInSilent ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
						SpeakManager.getInstance().speakQueued("已开启");
						SpeakManager.getInstance().setBool("slientMode", true);
					} else {
						// 假如静音模式原来是开启的，我们给关闭
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						SpeakManager.getInstance().speakQueued("已关闭");
						SpeakManager.getInstance().setBool("slientMode", false);
					}
				} catch (Exception e) {
					// If setRingerMode throws, this is spoken, and the stored flag keeps its old
					// value because the setBool after the call is skipped.
					SpeakManager.getInstance().speak("系统不允许打开/关闭静音模式");
				}
				// On every device signature but one, the resulting ringer mode number is also
				// written to the currentAudioProfileId system setting. putSystemSettingInt drops
				// any write failure.
				if(!"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceInfo.getDeviceSignature())){
					putSystemSettingInt(RingAndVolumeSettings.this, "currentAudioProfileId", audioManager.getRingerMode());
				}
				mainRefresher.onTriggered();
				adapter.notifyDataSetChanged();
				break;
			case R.string.vibratemode:
				SpeakManager.getInstance().speakQueued("进入");
				// Pushes a level whose items come from vibrateRefresher and whose taps go to
				// vibrateClickListener.
				ItemSpec its = new ItemSpec(null, vibrateClickListener, vibrateRefresher, vibrateRefresher);
				its.setLabels(getString(R.string.vibratemodeset_w), getString(R.string.vibratemodeset_w));
				pushLevel(RingAndVolumeSettings.this, its);
				break;
			case R.string.phoneringtone:
			case R.string.phoneringtone_sim1:
			case R.string.phoneringtone_sim2:
				// silentMode here is the field last set by mainRefresher from the stored flag, or
				// by the vibrate list.
				if (silentMode) {
					SpeakManager.getInstance().speak("当前为静音模式，无法设置手机铃声");
				} else {
					SpeakManager.getInstance().speakQueued("进入");
					// Only the SIM 2 entry uses type 8. SIM 1 and the single-SIM entry share the
					// phone ringtone type.
					RingAndVolumeSettings.ringtoneType = (item.position == R.string.phoneringtone_sim2) ? 8 : RingtoneManager.TYPE_RINGTONE;
					ItemSpec itsx = new ItemSpec(null, ringtoneClickListener, ringtoneRefresher, ringtoneRefresher);
					itsx.setLabels(getString(R.string.phoneringtonesel_w), getString(R.string.phoneringtonesel_w));
					pushLevel(RingAndVolumeSettings.this, itsx);
				}

				break;
			case R.string.smsringtone:
				if (silentMode) {
					SpeakManager.getInstance().speak("当前为静音模式，无法设置短信铃声");
				} else {
					SpeakManager.getInstance().speakQueued("进入");
					RingAndVolumeSettings.ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					// The SMS and notification lists use the same notification type. Only the SMS
					// path sets ringtoneChanged, which is what tells them apart downstream.
					RingAndVolumeSettings.ringtoneChanged = true;
					ItemSpec itsx = new ItemSpec(null, ringtoneClickListener, ringtoneRefresher, ringtoneRefresher);
					itsx.setLabels(getString(R.string.smsringtonesel_w), getString(R.string.smsringtonesel_w));
					pushLevel(RingAndVolumeSettings.this, itsx);
				}
				break;
			case R.string.notificationringtone:
				if (silentMode) {
					SpeakManager.getInstance().speak("当前为静音模式，无法设置通知铃声");
				} else {
					SpeakManager.getInstance().speakQueued("进入");
					RingAndVolumeSettings.ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					ItemSpec itsx = new ItemSpec(null, ringtoneClickListener, ringtoneRefresher, ringtoneRefresher);
					itsx.setLabels(getString(R.string.notificationringtonesel_w), getString(R.string.notificationringtonesel_w));
					pushLevel(RingAndVolumeSettings.this, itsx);
				}
				break;
			case R.string.phone_volume:
				if (silentMode) {
					SpeakManager.getInstance().speak("静音模式，无法设置铃声音量");
				} else {
					SpeakManager.getInstance().speakQueued("进入");
					// Saved before the selector starts, so onActivityResult can restore it on
					// cancel.
					RingAndVolumeSettings.streamType = AudioManager.STREAM_RING;
					RingAndVolumeSettings.savedVolume = audioManager.getStreamVolume(
							RingAndVolumeSettings.streamType);

					volumeIntent.putExtra("SpecialForVoiceSize", true);
					volumeIntent.putExtra("Selectors", 1);
					volumeIntent.putExtra("StartValue1", 0);
					volumeIntent.putExtra("EndValue1", audioManager.getStreamMaxVolume(RingAndVolumeSettings.streamType));
					volumeIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume);
					volumeIntent.putExtra("CounterPrompt1", "请设置铃声音量，当前铃声音量为");
					volumeIntent.putExtra("SpecialForStreamType", RingAndVolumeSettings.streamType);
					startActivityForResult(volumeIntent, 6);
				}
				break;
			case R.string.media_volume:
				SpeakManager.getInstance().speakQueued("进入");
				// Unlike ring and notification volume, media volume isn't blocked in silent mode.
				launchMediaVolumeSetting();
				break;
			case R.string.alarm_volume:
				SpeakManager.getInstance().speakQueued("进入");
				RingAndVolumeSettings.streamType = AudioManager.STREAM_ALARM;
				RingAndVolumeSettings.savedVolume = audioManager
						.getStreamVolume(RingAndVolumeSettings.streamType);

				Intent alarmIntent = new Intent(RingAndVolumeSettings.this, com.elvator.common.SelectorWidget.class);
				alarmIntent.putExtra("NextValueWithLimit", true);

				alarmIntent.putExtra("SpecialForVoiceSize", true);
				alarmIntent.putExtra("Selectors", 1);
				alarmIntent.putExtra("StartValue1", 0);
				alarmIntent.putExtra("EndValue1",
						audioManager.getStreamMaxVolume(RingAndVolumeSettings.streamType));
				alarmIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume);
				alarmIntent.putExtra("CounterPrompt1", "请设置闹钟音量，当前闹钟音量为");
				alarmIntent.putExtra("SpecialForStreamType", RingAndVolumeSettings.streamType);
				startActivityForResult(alarmIntent, 6);
				break;
			case R.string.accessibility_volume: {
					// Opens an activity in another package. Request 30 refreshes the menu whatever
					// the result.
					Intent intent = new Intent("com.elvator.phoneapp.action.adjustaccessibilityvolume");
				   intent.setPackage("com.elvator.phoneapp");
				   startActivityForResult(intent, 30);
				}
				break;
			case R.string.notification_volume:
				if (silentMode) {
					SpeakManager.getInstance().speak("静音模式，无法设置通知音量");
				} else {
					SpeakManager.getInstance().speakQueued("进入");
					RingAndVolumeSettings.streamType = AudioManager.STREAM_NOTIFICATION;
					RingAndVolumeSettings.savedVolume = audioManager.getStreamVolume(
							RingAndVolumeSettings.streamType);

					volumeIntent.putExtra("SpecialForVoiceSize", true);
					volumeIntent.putExtra("Selectors", 1);
					volumeIntent.putExtra("StartValue1", 0);
					volumeIntent.putExtra("EndValue1", audioManager.getStreamMaxVolume(RingAndVolumeSettings.streamType));
					volumeIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume);
					volumeIntent.putExtra("CounterPrompt1", "请设置通知音量，当前通知音量为");
					volumeIntent.putExtra("SpecialForStreamType", RingAndVolumeSettings.streamType);
					startActivityForResult(volumeIntent, 6);
				}

				break;
			case R.string.use_max_volume:
				{
					final int finalVolume = getSystemPropertyInt("persist.custom.max_volume", 13);
					// A property value of exactly 13, which is also the fallback when it can't be
					// read, takes the confirmation path and announces 已开启. Any other value is
					// applied at once and announces 已关闭.
					if (finalVolume == 13) {
						String message = "开启音量增强模式可以进一步调高音量但会存在音质损失，确定要开启吗？";
						ConfirmDialog.showConfirm(
								RingAndVolumeSettings.this, message, new ResultListener() {
									@Override
									public void onResult(boolean isOK) {
										if (isOK) {
											audioManager.setStreamVolume(Integer.MAX_VALUE, finalVolume, 0);
											mainRefresher.onTriggered();
											adapter.notifyDataSetChanged();
											SpeakManager.getInstance().speak("已开启");
										}
									}
								});
					} else {
						audioManager.setStreamVolume(Integer.MAX_VALUE, finalVolume, 0);
						mainRefresher.onTriggered();
						adapter.notifyDataSetChanged();
						SpeakManager.getInstance().speak("已关闭");
					}
				}

				break;
			}
		}
	};

	/**
	 * Reads a system property through reflection on android.os.SystemProperties.getInt. Any
	 * failure, such as a missing class or method, prints the stack trace and returns the given
	 * default.
	 */
	private static int getSystemPropertyInt(String name, int defaultValue) {
		try {
			defaultValue = (Integer) Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class)
					.invoke(null, name, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Writes one system setting and drops any exception, so callers can't tell a failed write from
	 * one that succeeded.
	 */
	static void putSystemSettingInt(Context context, String name, int value) {
		try {
			Settings.System.putInt(context.getContentResolver(), name, value);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Decides whether a stored ringtone URI still points to playable audio. A null URI gives
	 * false, while API levels below 11 and internal media URIs are accepted without a query.
	 */
	public static boolean isLocalRingtoneFile(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 11 || uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
			return true;
		}

		try {
			// Otherwise the media DATA column is queried. Only a row with a non-empty path counts
			// as local; a null cursor, no rows or any exception gives false.
			Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					if (path != null && !"".equals(path)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Clears the SMS flag, stops any preview and pops one level. It runs after a ringtone pick and
	 * when back is pressed in a sub-level.
	 */
	final void resetRingtone() {
		if (ringtoneChanged) {
			ringtoneChanged = !ringtoneChanged;
		}

		if (currentRingtone != null) {
			currentRingtone.stop();
			currentRingtone = null;
		}

		goBack(RingAndVolumeSettings.this);
	}

	// 试听指定位置的铃声，静音模式下只停止当前播放
	void previewRingtone(int position) {
		if (silentMode) {
			if (currentRingtone != null) {
				currentRingtone.stop();
				currentRingtone = null;
			}
		} else {
			if (currentRingtone != null) {
				currentRingtone.stop();
				currentRingtone = null;
			}
			currentRingtone = ringtoneManager.getRingtone(position);
			if (currentRingtone != null) {
				currentRingtone.play();
			}
		}
	}

	/**
	 * Rebuilds the main menu in a fixed order: recover-to volume, key adjustment, silent mode,
	 * vibration, the ringtone rows, the SMS and notification ringtones, the volume rows, then the
	 * optional max-volume row.
	 */
	Callback mainRefresher = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			
			int volumeRecoverTo = SpeakManager.getInstance().getInt("volume_recover_to", 8);
			// A stored 0 is shown as 关闭; any other value is shown as its number, 8 when nothing is
			// stored.
			items.add(new MenuItem(R.string.volume_recover_to, context.getString(R.string.volume_recover_to), volumeRecoverTo == 0 ? "关闭": String.valueOf(volumeRecoverTo)));
			
			boolean adjustStreamRingWithKey = SpeakManager.getInstance().getBool("adjust_stream_ring_with_key", false);
			items.add(new MenuItem(R.string.adjust_stream_ring_with_key, context.getString(R.string.adjust_stream_ring_with_key), adjustStreamRingWithKey ? "开启": "关闭"));
			
			ringerMode = audioManager.getRingerMode();
			// This ringer-based value decides the silent-mode row. It is replaced by the stored
			// flag before the volume rows are built.
			silentMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;

			String vibrationModeStr = null;
			// Decoded from the ringer vibrate setting and from the vibrate_in_silent and
			// vibrate_in_normal system settings, the reverse of what vibrateClickListener writes.
			int vibrationMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			switch (vibrationMode) {
			case AudioManager.VIBRATE_SETTING_OFF:
				vibrationModeStr = "一律不";
				break;
			case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				vibrationModeStr = "仅在静音模式下来电振动";
				try {
					// ONLY_SILENT with vibrate_in_normal at 1 reads as 始终. If that setting is
					// missing, the silent-only text stays.
					vibrationModeStr = Settings.System.getInt(getContentResolver(), "vibrate_in_normal") == 1 ? "始终" : "仅在静音模式下来电振动";
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case AudioManager.VIBRATE_SETTING_ON:
				int vibrateInSilent = 0;
				int vibrateInNormal = 0;
				{
					// If vibrate_in_silent is missing, the exception skips the second read.
					// vibrateInSilent then stays 0 and vibrateInNormal becomes -1, so the row
					// reads 仅在非静音模式下来电振动.
					try {
						vibrateInSilent = Settings.System.getInt(getContentResolver(), "vibrate_in_silent");
						vibrateInNormal = Settings.System.getInt(getContentResolver(), "vibrate_in_normal");
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
						vibrateInNormal = -1;
					}
				}

				// -1 marks a normal-mode value that couldn't be read, which leaves the silent flag
				// alone to decide. Example: silent 1 and normal 0 give 仅在静音模式下来电振动, while 1 and 1
				// give 始终.
				if (vibrateInNormal == -1) {
					vibrationModeStr = vibrateInSilent == 1 ? "始终" : "仅在非静音模式下来电振动";
				} else {
					if (vibrateInSilent == 1 && vibrateInNormal == 1) {
						vibrationModeStr = "始终";
					} else if (vibrateInNormal == 1) {
						vibrationModeStr = "仅在非静音模式下来电振动";
					} else if (vibrateInSilent == 1) {
						vibrationModeStr = "仅在静音模式下来电振动";
					} else {
						vibrationModeStr = "一律不";
					}
				}

				break;
			}

			items.add(new MenuItem(R.string.slientmode, getString(R.string.slientmode), silentMode ? "开启" : "关闭"));
			items.add(new MenuItem(R.string.vibratemode, getString(R.string.vibratemode), vibrationModeStr));

			//手机铃声、短信铃声、通知铃声
			String devicename = DeviceInfo.getDeviceSignature();
			String phoneRingtone = "";
			// For devices whose signature starts with this prefix, a path saved by the speech host
			// is tried when the default ringtone can't be loaded. If neither loads, the row says
			// 铃声已被删除.
			if (devicename.startsWith("GiONEE_GiONEE GN600_")) {
				// 根据路径的标题显示
				Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				String phoneRingtonePath = SpeakManager.getInstance().getString("phone_Ringtone", "");

				Ringtone defaultRingtoneObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtone);
				if (defaultRingtoneObj == null) {
					defaultRingtoneObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, Uri.parse(phoneRingtonePath));
				}
				if (defaultRingtoneObj == null) {
					phoneRingtone = "铃声已被删除";
				} else {
					phoneRingtone = defaultRingtoneObj.getTitle(RingAndVolumeSettings.this);
				}
			} else {
				Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				Ringtone defaultRingtoneObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtone);
				if (defaultRingtoneObj == null) {
					defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					defaultRingtoneObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtone);
				}

				if (defaultRingtoneObj != null) {
					phoneRingtone = defaultRingtoneObj.getTitle(RingAndVolumeSettings.this);
				} else {
					phoneRingtone = "";
				}
			}

			// Dual-SIM devices get separate SIM 1 and SIM 2 rows. The SIM 2 title comes from the
			// default URI of type 8 and is empty if that can't be loaded.
			if(DeviceInfo.isDualSim()){
				items.add(new MenuItem(R.string.phoneringtone_sim1, getString(R.string.phoneringtone_sim1), phoneRingtone));
				Uri defaultRingtoneSim2 = RingtoneManager.getDefaultUri(8);
				Ringtone defaultRingtoneObjSim2 = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtoneSim2);
				String phoneRingtoneSim2 = "";
				if (defaultRingtoneObjSim2 != null) {
					phoneRingtoneSim2 = defaultRingtoneObjSim2.getTitle(RingAndVolumeSettings.this);
				}
				items.add(new MenuItem(R.string.phoneringtone_sim2, getString(R.string.phoneringtone_sim2), phoneRingtoneSim2));
			}else{
				items.add(new MenuItem(R.string.phoneringtone, getString(R.string.phoneringtone), phoneRingtone));
			}

			Uri defaultRingtoneSms = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// The stored SMS ringtone defaults to the notification default URI. If it holds the
			// unset marker or a URI that isLocalRingtoneFile rejects, it is overwritten with that
			// default, which is then shown.
			String smsRingtone = SpeakManager.getInstance().getString("Sms_key_ringtone", defaultRingtoneSms.toString());
			Ringtone defaultRingtoneSmsObj;
			if (!smsRingtone.equals(unsetValue) && isLocalRingtoneFile(context, Uri.parse(smsRingtone))) {
				defaultRingtoneSmsObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, Uri.parse(smsRingtone));
			} else {
				SpeakManager.getInstance().setString("Sms_key_ringtone", defaultRingtoneSms.toString());
				defaultRingtoneSmsObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtoneSms);
			}

			String smsRingtoneTitle = defaultRingtoneSmsObj == null ? "" : defaultRingtoneSmsObj.getTitle(RingAndVolumeSettings.this);
			items.add(new MenuItem(R.string.smsringtone,
					getString(R.string.smsringtone), smsRingtoneTitle));

			// The notification row shows the title of the default notification sound, or nothing
			// if it can't be loaded.
			Ringtone defaultRingtoneNotificationObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, defaultRingtoneSms);

			if (defaultRingtoneNotificationObj == null) {
				defaultRingtoneNotificationObj = RingtoneManager.getRingtone(RingAndVolumeSettings.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}

			String notificationTitle = defaultRingtoneNotificationObj == null ? "" : defaultRingtoneNotificationObj.getTitle(RingAndVolumeSettings.this);

			items.add(new MenuItem(R.string.notificationringtone, getString(R.string.notificationringtone), notificationTitle));

			// From here on silentMode follows the stored slientMode flag rather than the ringer
			// mode. The volume rows below and the click handlers use this value.
			silentMode = SpeakManager.getInstance().getBool("slientMode", false);

			// Rows appear in volumeIds order. The notification row appears only below Lollipop,
			// and the accessibility row only when the in-memory flag isAccessibilityVolumeEnable
			// is set.
			for (int i = 0; i < volumeIds.length; i++) {
				switch (volumeIds[i]) {
				case R.string.phone_volume:
					if (silentMode) {
						items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]) + ":静音模式"));
					} else {
						int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
						items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]), String.valueOf(volume)));
					}
					break;
				case R.string.media_volume:
					int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Media streams with 100 or more steps are shown in tens: volume 73 with a
					// maximum of 150 shows 7.
					if (max >= 100) {
						items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]), String.valueOf(volume / 10)));
					} else {
						items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]), String.valueOf(volume)));
					}
					break;
				case R.string.alarm_volume:
					items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]),
							String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM))));
					break;
				case R.string.notification_volume:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						if (silentMode) {
							items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]) + ":静音模式"));
						} else {
							items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]),
									String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))));
						}
					}
					break;
				case R.string.accessibility_volume:
					if (SpeakManager.getInstance().getMemBool("isAccessibilityVolumeEnable")) {
						items.add(new MenuItem(volumeIds[i], getString(volumeIds[i]),
								String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY))));
					}
					break;
				}
			}

			// The max-volume row needs a custom device whose ro.sys.swversion property is above
			// 11. It reads 开启 once persist.custom.max_volume exceeds 13.
			if (DeviceInfo.isCustomDevice() && getSystemPropertyInt("ro.sys.swversion", 0) > 11) {
				items.add(new MenuItem(R.string.use_max_volume, getString(R.string.use_max_volume),
					getSystemPropertyInt("persist.custom.max_volume", 13) > 13 ? "开启" : "关闭"));
			}
		}

	};
	/**
	 * Order of the volume rows in the main menu.
	 */
	int[] volumeIds = new int[] { R.string.phone_volume, R.string.media_volume, R.string.alarm_volume, R.string.notification_volume, R.string.accessibility_volume };
	public boolean silentMode = false;

	/**
	 * Writes the chosen vibration mode and pops back to the main menu.
	 */
	AdapterView.OnItemClickListener vibrateClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuItem item = (MenuItem) items.get(position);
			switch (item.position) {
			case R.string.vibrate_always:
			case R.string.vibrate_never:
			case R.string.vibrate_only_silent:
			case R.string.vibrate_unless:
				// Uses the ringer mode captured at the last main-menu refresh.
				silentMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;
				int mode1 = 0;
				int mode2 = 0;
				int mode = 0;
				// Maps each choice to the ringer vibrate setting (mode), vibrate_in_normal (mode1)
				// and vibrate_in_silent (mode2): always 1/1/1, never 0/0/0, only in silent 2/0/1,
				// unless silent 1/1/0. mainRefresher decodes them the same way.
				if (item.position == R.string.vibrate_always) {
					mode = 1;
					mode1 = 1;
					mode2 = 1;
				} else if (item.position == R.string.vibrate_never) {
					mode = 0;
					mode1 = 0;
					mode2 = 0;
				} else if (item.position == R.string.vibrate_only_silent) {
					mode = 2;
					mode1 = 0;
					mode2 = 1;
				} else if (item.position == R.string.vibrate_unless) {
					mode = 1;
					mode1 = 1;
					mode2 = 0;
				}

				// 设置静音模式下是否振动
				putSystemSettingInt(RingAndVolumeSettings.this, Settings.System.VIBRATE_IN_SILENT, mode2);
				// 设置正常模式下是否振动
				putSystemSettingInt(RingAndVolumeSettings.this, "vibrate_in_normal", mode1);
				// In a non-normal ringer mode, the mode is set again to follow the new silent
				// choice: vibrate when mode2 is 1, silent otherwise.
				if (silentMode) {
					// 重新激活静音模式
					audioManager.setRingerMode(mode2 == 0 ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE);
				}
				// 设置振动模式
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, mode);
				if (item.position == R.string.vibrate_always) {
					SpeakManager.getInstance().speak("始终振动");
				} else if (item.position == R.string.vibrate_never) {
					SpeakManager.getInstance().speak("一律不振动");
				} else if (item.position == R.string.vibrate_only_silent) {
					SpeakManager.getInstance().speak("仅在静音模式下来电振动");
				} else {
					SpeakManager.getInstance().speak("仅在非静音模式下来电振动");
				}
			}

			// Taps on any other item also pop back.
			goBack(RingAndVolumeSettings.this);
		}

	};

	/**
	 * Results are handled by request code: 26 is the file-explorer ringtone, 6 a volume selector,
	 * 30 accessibility volume and 31 the recover-to selector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 26) {
			if (resultCode == Activity.RESULT_OK) {
				String filePathName = data.getStringExtra("FilePathName");
				if (filePathName != null) {
					try {
						DeviceInfo.setRingtoneFromFile(RingAndVolumeSettings.this, filePathName, ringtoneType, ringtoneChanged);
					} catch (Exception e) {
						SpeakManager.getInstance().speak("设置失败，没有权限");
					}
					// Only a non-null path gets here. A failure is spoken, and in both cases the
					// list is left.
					resetRingtone();
				}
			}
		} else if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				SpeakManager.getInstance().speakQueued("设置成功");
			} else {
				// Cancelling puts savedVolume back on the stream named by streamType.
				audioManager.setStreamVolume(streamType, savedVolume, 0);
				SpeakManager.getInstance().speakQueued("取消设置");
			}

			// On API 21 and up, the ring volume is copied to the notification stream, which has no
			// row of its own there.
			if (streamType == AudioManager.STREAM_RING && Build.VERSION.SDK_INT >= 21) {
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamVolume(streamType), 0);
			}

			// Direct launches end once the selector returns, unless the request came through
			// onNewIntent. In menu mode, only a confirmed value refreshes the rows.
			if (launchMode == 4 || launchMode == 5) {
				if (!fromNewIntent) {
					finish();
				}
			} else {
				if (resultCode == Activity.RESULT_OK) {
					mainRefresher.onTriggered();
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 30) {
			mainRefresher.onTriggered();
			adapter.notifyDataSetChanged();
		} else if (requestCode == 31) {
			if (resultCode == Activity.RESULT_OK) {
				// The selector returns its value as SelectResult1; 0 is stored if it is missing.
				int volumeRecoverTo = data.getIntExtra("SelectResult1", 0);
				SpeakManager.getInstance().setInt("volume_recover_to", volumeRecoverTo);
				mainRefresher.onTriggered();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** The speech host's values come after onCreate read them: the menu reads them again. */
	@Override
	public void onSettingsReloaded() {
		// Only the top-level main menu is rebuilt here; sub-lists keep their own items.
		if (launchMode == 1 && level == 1) {
			mainRefresher.onTriggered();
		}
		super.onSettingsReloaded();
	}

	@Override
	public void onBackPressed() {
		if (currentRingtone != null) {
			currentRingtone.stop();
			currentRingtone = null;
		}

		// At level 1 or below the activity is left; otherwise one level is popped, and leaving the
		// SMS ringtone list clears its flag. Any preview stops first in both cases.
		if (level <= 1) {
			super.onBackPressed();
		} else {
			SpeakManager.getInstance().speakQueued("返回");
			resetRingtone();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// LaunchMode 1, or no extra, shows the menu. 4 and 5 skip the menu and open a selector at
		// once, and 5 finishes when the phone is fully silent.
		launchMode = getIntent().getIntExtra("LaunchMode", 1);
		if (launchMode == 1) {
			ItemSpec itsx = new ItemSpec(null, mainClickListener, mainRefresher, mainRefresher);
			itsx.setLabels(getString(R.string.soundsetting_w), getString(R.string.soundsetting_w));
			pushLevel(this, itsx);
		} else {
			// The direct modes turn off the announcement on resume.
			announceOnResume = false;
			if (launchMode == 4) {
				launchMediaVolumeSetting();
			} else if (launchMode == 5) {
				if (!launchPhoneVolumeSetting()) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Marks the activity as reused, so a later volume result won't finish it. Launch mode 1
		// here leaves the current level as it is.
		fromNewIntent = true;
		launchMode = intent.getIntExtra("LaunchMode", 1);
		if (launchMode != 1) {
			announceOnResume = false;
			if (launchMode == 4) {
				launchMediaVolumeSetting();
			} else if (launchMode == 5) {
				if (!launchPhoneVolumeSetting()) {
					finish();
				}
			}
		}
	}

	/**
	 * Opens the ring volume selector and returns true, or speaks and returns false when the ringer
	 * is fully silent. Unlike the menu entry, vibrate mode doesn't block it.
	 */
	private boolean launchPhoneVolumeSetting() {
		ringerMode = audioManager.getRingerMode();
		silentMode = ringerMode == AudioManager.RINGER_MODE_SILENT;
		if (silentMode) {
			SpeakManager.getInstance().speakQueued("静音模式，无法设置铃声音量");
			return false;
		}
		
		RingAndVolumeSettings.streamType = AudioManager.STREAM_RING;
		RingAndVolumeSettings.savedVolume = audioManager
				.getStreamVolume(RingAndVolumeSettings.streamType);

		Intent volumeIntent = new Intent(RingAndVolumeSettings.this, com.elvator.common.SelectorWidget.class);
		volumeIntent.putExtra("NextValueWithLimit", true);

		volumeIntent.putExtra("SpecialForVoiceSize", true);
		volumeIntent.putExtra("Selectors", 1);
		volumeIntent.putExtra("StartValue1", 0);
		volumeIntent.putExtra("EndValue1",
				audioManager.getStreamMaxVolume(RingAndVolumeSettings.streamType));
		volumeIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume);
		volumeIntent.putExtra("CounterPrompt1", "请设置铃声音量，当前铃声音量为");
		volumeIntent.putExtra("SpecialForStreamType", RingAndVolumeSettings.streamType);
		startActivityForResult(volumeIntent, 6);
		return true;
	}

	/**
	 * Opens the media volume selector with request code 6, scaling streams of 100 or more steps to
	 * tens. A maximum of 150 and a volume of 80 give a range of 0 to 15, starting at 8.
	 */
	final void launchMediaVolumeSetting() {
		RingAndVolumeSettings.streamType = AudioManager.STREAM_MUSIC;
		RingAndVolumeSettings.savedVolume = audioManager
				.getStreamVolume(RingAndVolumeSettings.streamType);
		Intent volumeIntent = new Intent(this, SelectorWidget.class);
		volumeIntent.putExtra("NextValueWithLimit", true);
		volumeIntent.putExtra("SpecialForVoiceSize", true);
		volumeIntent.putExtra("Selectors", 1);
		volumeIntent.putExtra("StartValue1", 0);
		int max = audioManager.getStreamMaxVolume(RingAndVolumeSettings.streamType);
		if (max >= 100) {
			volumeIntent.putExtra("EndValue1", max / 10);
			volumeIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume / 10);
		} else {
			volumeIntent.putExtra("EndValue1", max);
			volumeIntent.putExtra("CurrentValue1", RingAndVolumeSettings.savedVolume);
		}
		volumeIntent.putExtra("CounterPrompt1", "请设置媒体音量，当前媒体音量为");
		volumeIntent.putExtra("SpecialForStreamType", RingAndVolumeSettings.streamType);
		startActivityForResult(volumeIntent, 6);
	}
}
