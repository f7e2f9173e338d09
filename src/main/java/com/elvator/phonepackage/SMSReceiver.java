/*
 * Handles an incoming SMS along two paths. For the SMS_RECEIVED action, it decodes the PDUs,
 * strips a leading +86 from the sender and checks the blacklist. A blocked sender aborts the
 * broadcast and asks the blacklist database to observe SMS from the message timestamp, and that
 * path then returns. Other actions, or an exception in that path, reach the notification path.
 * There, if SmsDispatcher reports a new unread SMS, it may speak the sender and body, play the
 * default ringtone unless silent, and vibrate according to the system vibrate settings.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsMessage;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * if str starts with prefix returns str without the prefix. Else returns str unmodifed.
     */
    public final static String stripPrefix(String prefix, String str) {
        // An empty prefix leaves str unchanged. For example, prefix "+86" and "+86123" give "123".
        return (prefix.length() > 0 && str.startsWith(prefix)) ? str.substring(prefix.length()) : str;
    }    
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			try {
				if("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())){
					// The extra holds an Object array whose elements are cast to byte arrays of
					// raw PDUs.
					Object[] pdus=(Object[])intent.getSerializableExtra("pdus");
					byte[][] originPdus=new byte[pdus.length][];
					for (int i = 0; i < pdus.length; i++) {
						originPdus[i]=(byte[])pdus[i];
					}
					byte[][] pduArray = new byte[originPdus.length][];
					int pduCount = pduArray.length;
					SmsMessage[] messages = new SmsMessage[pduCount];
					for (int i = 0; i < pduCount; i++) {
						pduArray[i] = originPdus[i];
						messages[i] = SmsMessage.createFromPdu(pduArray[i]);
					}
					SmsMessage sms = messages[0];
					String phoneNumberString = sms.getOriginatingAddress();
					long timeBegin = sms.getTimestampMillis();
					String from = stripPrefix("+86", phoneNumberString);
					BlacklistDatabase blackListDB = BlacklistDatabase
							.getInstance(context);
					boolean abort = blackListDB.isBlocked(from, 1);
					if(abort) {
						// abortBroadcast stops lower-priority receivers of an ordered broadcast
						// from getting this message.
						abortBroadcast();
						blackListDB = BlacklistDatabase.getInstance(context);
						blackListDB.observeSms(timeBegin);
					}
					// Returns whether or not the sender is blocked, so the notification code below
					// runs for this action only if an exception was thrown above.
					return;
				}
			} catch(Exception except) {

			}
			Bundle bundle = intent.getExtras();
			if(bundle==null){
				return;
			}
			Object[]myOBJpdus=(Object[]) bundle.get("pdus");
			if(myOBJpdus==null){
				return;
			}
			// Null PDUs leave null slots. Only the first slot is checked before use.
			SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
			for(int i = 0; i < myOBJpdus.length; i++) {
				if(myOBJpdus[i]!=null) {
					messages[i] = SmsMessage.createFromPdu((byte[])myOBJpdus[i]);
				}else {
					continue;
				}
			}
			if(messages[0]==null){
				return;
			}
			String phoneNumber = "";
			try {
				phoneNumber = messages[0].getOriginatingAddress();//获取发信人
			} catch (Exception e) {
				return;
			}
			String notificationName = DeviceInfo.getContactName(context, phoneNumber);
			
			// If we don't have a name yet, set it to none.
			if (notificationName != null) {
				if (notificationName.trim().length() == 0) {
					notificationName = "none";
				}
			}
			
			String infoToSpeak = "[n1]来自" + phoneNumber + "的短信：" + messages[0].getMessageBody(); 
			
			if(SmsDispatcher.isNewUnreadSms(context)){
				//SmspromptEnabled
				int smsMessagePrompt = SpeakManager.getInstance().getInt("SmspromptEnabled", -1);
				if (smsMessagePrompt == -1) {
					smsMessagePrompt = Settings.System.getInt(context.getContentResolver(), "SmspromptEnabled", 0);
				}
				if(smsMessagePrompt == 1 && !PhoneCallHelper.isInCall(context)) {
					SpeakManager.getInstance().speakNow(context, infoToSpeak);
				}
				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				final int vibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		        // Silent means the app's own slientMode flag or the system silent ringer mode.
		        boolean isSilent = SpeakManager.getInstance().getBool("slientMode", false) || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		        if(!isSilent) {
			        RingtonePlayer.getInstance(context).playDefaultRingtone();        	
		        }
				
				// Vibration stays on for any vibrate setting other than the three handled cases.
				boolean needVibrate = true;
				switch(vibrateMode){
				case AudioManager.VIBRATE_SETTING_OFF:
					needVibrate = false;
					break;
				case AudioManager.VIBRATE_SETTING_ON:
				{
					int vibrateInSilent = 0;
				    int vibrateInNormal;
				    try {
				        // If vibrate_in_silent is missing, the exception skips the second read.
				        // vibrateInSilent stays 0 and vibrateInNormal becomes -1, so vibration
				        // then depends only on not being silent.
				        vibrateInSilent = Settings.System.getInt(context.getContentResolver(), "vibrate_in_silent");
				        vibrateInNormal = Settings.System.getInt(context.getContentResolver(), "vibrate_in_normal");
				    } catch (Settings.SettingNotFoundException e) {
				        e.printStackTrace();
				        vibrateInNormal = -1;
				    }
				    if (vibrateInNormal == -1) {
				        // Settings could not be read completely
				        needVibrate = (vibrateInSilent == 1) || !isSilent;
				    } else if (isSilent) {
				        needVibrate = (vibrateInSilent == 1);
				    } else {
				        needVibrate = (vibrateInNormal == 1);
				    }
				}
				    break;
				case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				{
				    int vibrateInNormal = 0;
				    try {
				        vibrateInNormal = Settings.System.getInt(context.getContentResolver(), "vibrate_in_normal");
				    } catch (Settings.SettingNotFoundException e) {
				        e.printStackTrace();
				    }
				    // A missing vibrate_in_normal counts as 0, so this mode vibrates when silent
				    // or when that setting is 1.
				    needVibrate = (vibrateInNormal == 1) || isSilent;
				}
					break;
				default:
					break;
				}			
				if(needVibrate) {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// Starts at once, vibrates 500 ms, pauses 100 ms, vibrates 500 ms. The -1
					// means no repeat.
					long[] pattern = new long[]{0, 500, 100, 500};
					vibrator.vibrate(pattern, -1);
				}
			}
			
		}
	}
}
