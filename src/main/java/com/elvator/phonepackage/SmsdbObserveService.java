/*
 * Watches the SMS and MMS stores and reacts to new incoming text messages. On any SMS change the
 * observer reads the newest unread inbox message and stores any verification code it finds in
 * system settings. It then continues only if SmsDispatcher reports a new unread message: a
 * blacklisted sender's message is deleted; otherwise it may be spoken, and the ringtone and
 * vibration follow the ringer settings. Both observers then refresh the activity held in the
 * static currentActivity. onCreate also loads the unread-message keys and wires the call-log
 * observer and the call-state listener.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.CommonService;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsdbObserveService extends CommonService{
	/**
	 * Static and shared with the SMS screen; when it is null, the observers have nothing to
	 * refresh.
	 */
	public static SmsActivity currentActivity;

	/**
	 * Bound to the looper of the thread that builds the service; both observers get their
	 * callbacks through it.
	 */
	private final Handler handler = new Handler();
	
	private final ContentObserver smsObserver=new ContentObserver(handler){
		@Override
		 public void onChange(boolean selfChange){
		  super.onChange(selfChange);
		  // Any change under the SMS store triggers this observer. The query therefore reselects
		  // the newest unread inbox message instead of relying on what changed, and only the first
		  // row is used.
		  Cursor cur=getContentResolver().query(Uri.parse("content://sms/inbox"),
				 										new String[]{"address", "date", "body", "_id"},"read=0",null,"date desc");
		  long id = -1;
		  String address = null;
		  String person = null;
		  String body = null;
		  if (null != cur && cur.getCount() > 0) {
			  cur.moveToFirst();
			  {
				  address = cur.getString(0);//发件人
				  person = DeviceInfo.getContactName(SmsdbObserveService.this, address);
				  // Falls back to the raw address, so person is non-null whenever a row was read.
				  if(person == null || person.trim().length() == 0){
					  person = address;
				  }
				  body = cur.getString(2);//短信内容
				  id = cur.getLong(3);	
				  
				  // On this one device signature, if the two newest unread rows share sender and
				  // body, the newest copy is deleted by its _id.
				  if(cur.getCount() >= 2 && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceInfo.getDeviceSignature())){//重复短信bug
					  cur.moveToNext();
					  String address2 = cur.getString(0);//发件人
					  String messagebody2 = cur.getString(2);//短信内容
					  if(isSameText(address2, address) && isSameText(body, messagebody2)){
						  getContentResolver().delete(Uri.parse("content://sms"), "_id=" + id, null);
					  }
				  }
			  }
			  cur.close();
		  } else {
			  if(cur != null) {
				  cur.close();
			  }
		  }

		  if(body != null) {
			  // Codes are saved for any unread message read here, before the new-message and
			  // blacklist checks.
			  saveVerificationCode(SmsdbObserveService.this, body);
		  }

		  // Everything below, including the final refresh, runs only when SmsDispatcher reports a
		  // new unread message.
		  if(!SmsDispatcher.isNewUnreadSms(SmsdbObserveService.this)) return;

		  if(person != null && body != null){
			  // The +86 prefix is stripped before the blacklist lookup. A blocked message is
			  // deleted and the method returns without speaking, ringing or refreshing.
			  String phoneNumber = SMSReceiver.stripPrefix("+86", address);
			  if(BlacklistDatabase.getInstance(SmsdbObserveService.this).isBlocked(phoneNumber, 1)){
			  	  getContentResolver().delete(Uri.parse("content://sms"), "_id=" + id, null);
			  	  return;
			  }
			  
			  String fullSmsContent = "[n1]来自" + person  + "的短信：" + body;
			  
			  // A value stored through SpeakManager wins. -1 means unset and falls back to the
			  // system setting, whose default 0 means off. Nothing is spoken during a call.
			  int smspromptEnabled = SpeakManager.getInstance().getInt("SmspromptEnabled", -1);
			  if (smspromptEnabled == -1) {
				  smspromptEnabled = Settings.System.getInt(getContentResolver(), "SmspromptEnabled", 0);
			  }
			  if(smspromptEnabled == 1 && !PhoneCallHelper.isInCall(SmsdbObserveService.this)) {
				  SpeakManager.getInstance().speakNow(SmsdbObserveService.this, fullSmsContent);
			  }
			  
			  AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			  int mode = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			  
			  boolean silentMode = SpeakManager.getInstance().getBool("slientMode", false);  
			  // The app's own silent flag or a silent ringer stops the ringtone and steers the
			  // vibration choice below.
			  boolean mute = silentMode || (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
			  if (mute == false) {
				  RingtonePlayer player = RingtonePlayer.getInstance(SmsdbObserveService.this);
				  player.playDefaultRingtone();
			  }
			  
			  boolean vibrate = false;
			  // With vibrate on, a lookup that throws leaves its value at -1. A missing
			  // vibrate_in_normal means vibrate when not muted. When muted, only vibrate_in_silent
			  // == 1 vibrates; for example, muted with vibrate_in_silent 1 gives true.
			  switch(mode) {
			  case AudioManager.VIBRATE_SETTING_OFF:
				  vibrate = false; break;
			  case AudioManager.VIBRATE_SETTING_ON:
				  int st = -1;
				  int sn = -1;
				  try {
					  st = Settings.System.getInt(getContentResolver(), "vibrate_in_silent");
					  sn = Settings.System.getInt(getContentResolver(), "vibrate_in_normal");
				  } catch (SettingNotFoundException e) {
					  e.printStackTrace();
				  }
				  
				  if(sn == -1) { // 默认设置
					  vibrate = mute ? (st == 1) : (mode == AudioManager.VIBRATE_SETTING_ON);
				  } else {
					  vibrate = mute ? (st == 1) : (sn == 1);
				  }
				  break;
			  case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				  try {
					  vibrate = (Settings.System.getInt(getContentResolver(), "vibrate_in_normal") == 1) || mute;
				  } catch (SettingNotFoundException e) {
					  e.printStackTrace();
					  vibrate = mute;
				  }
				  break;
			  default:
				  // Any other vibrate setting vibrates.
				  vibrate = true; break;
			  }
			  
			  if(vibrate){
				  // No delay, 500 ms on, 100 ms off, 500 ms on; repeat index -1 plays the pattern
				  // once.
				  long[] pattern = {0, 500, 100, 500};
				  Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				  vib.vibrate(pattern, -1);
			  }
		  }

		  if(currentActivity != null) {
			  currentActivity.refresh();
		  }
		 }
	
		private boolean isSameText(String s1, String s2) {
			return (s1 != null && s1.equals(s2));
		}

		private void saveVerificationCode(Context context, String message) {
			// Group 1 is an optional keyword and group 2 a run of four or more digits. A keyword
			// match wins at once; otherwise the last bare 4- or 6-digit run is kept. For example,
			// bare runs 1234 then 567890 give 567890. If the phrase tested below is present, the
			// first bare 4- or 6-digit run wins.
			Matcher m = Pattern.compile("(验证码|校验码|识别码|交易码|密码)?+[:： 为是]?+(\\d{4,})").matcher(message);
			String password = null;
			String number = null;
			while(true){
				if(!m.find()){
					// 没有带关键字的匹配时，使用最后一个4位或6位的数字
					password = number;
					break;
				}
				String no = m.group(1);
				password = m.group(2);
				if(no != null){
					break;
				}
				if(password.length() == 4 || password.length() == 6){
					if(message.contains("微信验证码")){
						break;
					}
					number = password;
				}
			}

			// Nothing is written when no digit run qualifies.
			if(password != null){
				Settings.System.putString(context.getContentResolver(), "dm_verification_code", password);
				Settings.System.putLong(context.getContentResolver(), "dm_verification_time", System.currentTimeMillis());
			}
		}
	};
	
	/**
	 * MMS changes only refresh the current activity.
	 */
	private final ContentObserver mmsObserver = new ContentObserver(handler) {
		  @Override
		  public void onChange(boolean selfChange) {
			  super.onChange(selfChange);
			  if(currentActivity != null) {
				  currentActivity.refresh();
			  }
		  }
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The true flag also delivers changes to URIs beneath these roots.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true,smsObserver);
		getContentResolver().registerContentObserver(Uri.parse("content://mms"),true,mmsObserver);
		SmsDispatcher.loadUnreadSmsKeys(this);
		
		// The last call date is loaded before the shared call-log observer is registered.
		CustomBroadcastReceiver.initLastCallDate(this);

		ContentResolver cr = getContentResolver();
		cr.registerContentObserver(CallLog.Calls.CONTENT_URI, true, CustomBroadcastReceiver.callLogObserver);
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		mgr.listen(new CallStateBroadcaster(this), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		getContentResolver().unregisterContentObserver(mmsObserver);
		super.onDestroy();
	}

	
}
