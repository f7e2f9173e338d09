/*
 * Static call and contact utilities for a phone app that drives calls, speaker and dialing through
 * telephony services, reflection and accessibility clicks. Call control tries platform or hidden
 * telephony methods first and falls back to broadcast key events or clicking labelled on-screen
 * buttons through SpeakManager. Contact edits go through the ContactsContract provider, with
 * replaceContactData deleting data rows before insertRawContact writes new ones. Shared state
 * lives in static fields (the end-call debounce time and a lazily created Handler) and in the
 * "com.elvator.phonepackages" preferences file. markVoiceClosed and restoreVoiceState work as a
 * pair around a call, and setCallDurationReport sets a flag that restoreVoiceState later consumes.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.AppUpdateChecker;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonearea.GetLocationByNumber;
import com.elvator.tools.tasks.GenericTaskItem;

import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class PhoneCallHelper 
{
	/**
	 * Public static context slot; nothing in this class reads it, so whoever needs it must assign
	 * it first.
	 */
	public static Context appContext = null;
	/**
	 * Wall-clock time of the last endCurrentCall that actually ran its hang-up chain; starts at 0,
	 * so the first call always passes the 2000 ms check.
	 */
	private static long lastEndCallTime;
	/**
	 * Created on first use by dialNumber or dialAfterDelay with new Handler(), so it binds to the
	 * looper of whichever thread calls first; later posts run on that thread too.
	 */
	private static Handler delayHandler;
	/**
	 * Chinese spoken-style formatters kept as shared statics; SimpleDateFormat keeps internal
	 * state, so concurrent use from several threads needs outside synchronisation.
	 */
	static SimpleDateFormat ampmTimeFormat = new SimpleDateFormat("aa h点mm分ss秒 ", Locale.CHINESE);
	static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("M月d号h点mm分ss秒", Locale.CHINESE);
	static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d号", Locale.CHINESE);
	static SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd号HH点mm分ss秒",Locale.CHINESE);

	@SuppressLint("NewApi")
	public static int getSubIdBySlot(Context context, int slot) {		
		String[] PROJECTION = new String[] {
			"_id"
			};
		int subId = -1;
		try {		    
			Uri siminfos = Uri.parse("content://telephony/siminfo");
		    // First asks the telephony siminfo provider for rows whose slot column equals the
		    // index and reads the _id of the first row.
		    Cursor cur = context.getContentResolver().query(siminfos, PROJECTION, "slot = " + slot,null, null);
		    if (cur == null) {
		    	// A null cursor means the provider rejected the query, so the same lookup is
		    	// retried against the sim_id column instead.
		    	cur = context.getContentResolver().query(siminfos, PROJECTION, "sim_id = " + slot, null,null);
		    }
		    if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					subId = cur.getInt(0);
				}
				cur.close();
			}
	    } catch (Exception exception) {
	    	// The reflective SubscriptionManager path runs only when the provider query threw; an
	    	// empty or null cursor alone leaves subId at -1.
	    	if (android.os.Build.VERSION.SDK_INT >= 22) {
				try {
					Class<?> cls = Class.forName("android.telephony.SubscriptionInfo");
					Class<?> subManclass = Class.forName("android.telephony.SubscriptionManager");
					Object subMr = context.getSystemService("telephony_subscription_service");
					Method method_getActiveSubInfoList = subManclass.getMethod("getActiveSubscriptionInfoList");
					List<?> subInfos = (List<?>) method_getActiveSubInfoList.invoke(subMr);
					
					Method getSimSlotIndex = cls.getMethod("getSimSlotIndex");
					Method getSubscriptionId = cls.getMethod("getSubscriptionId");
					for (Object subInfo : subInfos) {
						int simId = (Integer) getSimSlotIndex.invoke(subInfo);// 卡槽ID
						// Every active subscription is scanned and subId is overwritten only on a
						// slot match, so if two entries report the same slot the last one wins.
						subId = simId == slot ? (Integer) getSubscriptionId.invoke(subInfo) : subId;
					}
				} catch (Exception e) {
				}
			}			
	    }
		return subId;
	}
	
	/**
	 * @param context
	 * @param contactId
	 * @param name联系人姓名
	 * @param email
	 * @param address
	 * @param phones
	 * @return 0时更新联系人失败，返回1时更新联系人成功
	 */
	public static int replaceContactData(Context context, String contactId, String name, String email,
			String address, String... phones) {
		ContentResolver resolver = context.getContentResolver();
		// Maps the aggregate contact id to its first raw contact; new data rows must hang off a
		// raw contact id, not the aggregate id.
		Cursor c = resolver.query(
				ContactsContract.RawContacts.CONTENT_URI, 
				new String[] { ContactsContract.RawContacts._ID }, 
				ContactsContract.RawContacts.CONTACT_ID + "=?", 
				new String[] { contactId }, null);
		// Returns 0 before touching any data when the contact has no raw contact or the query
		// fails.
		if (c == null)
			return 0;//失败
		if (c.getCount() == 0) {
			c.close();
			return 0;
		}
		c.moveToFirst();
		long contact = c.getLong(c.getColumnIndex(ContactsContract.RawContacts._ID));
		c.close();
		
		// MessageFormat reuses {1} four times, giving "contact_id=? and (mimetype=? or mimetype=?
		// or mimetype=? or mimetype=?)" with five bind arguments below.
		String strFilter = MessageFormat.format("{0}=? and ({1}=? or {1}=? or {1}=? or {1}=?)",
				ContactsContract.Data.CONTACT_ID, 
				ContactsContract.Data.MIMETYPE);
		
		// Removes the name, phone, email and postal rows of the whole contact; other data kinds
		// such as photos or notes are kept.
		resolver.delete(
				ContactsContract.Data.CONTENT_URI, 
				strFilter, 
				new String[] { 
						contactId, 
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, 
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, 
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, 
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
						});
		// Reinserts under the existing raw contact id, so insertRawContact skips creating a new
		// raw contact; its result is ignored and 1 is returned even if inserts fail.
		insertRawContact(context, contact, name, email, address, phones);
		return 1;
	}
	
	/**
	 * 只修改名字和号码
	 * @param context
	 * @param contactId
	 * @param name
	 * @param phones
	 * @return
	 */
	public static int updateContactNameAndNumber(Context context, String contactId, String name, String... phones) {
		ContentResolver resolver = context.getContentResolver();
		
		// One filter serves both updates below: rows of this contact whose mimetype is the given
		// kind.
		String strFilter = MessageFormat.format("{0}=? and {1}=?",
				ContactsContract.Data.CONTACT_ID, 
				ContactsContract.Data.MIMETYPE);
				
		ContentValues values = new ContentValues();
		
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		// Updates the display name on every name row of the contact; a contact without a name row
		// is left unchanged because update never inserts.
		resolver.update(ContactsContract.Data.CONTENT_URI, values, strFilter, 
				new String[] { 
						contactId, 
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
		
		values.clear();
		// Only phones[0] is used, and it is written to every phone row of the contact, so a
		// contact with two numbers ends with both equal; an empty varargs array throws before this
		// update.
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[0]);
		resolver.update(ContactsContract.Data.CONTENT_URI, values, strFilter, 
				new String[] { 
						contactId, 
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
		
		// Always reports success; the row counts returned by update are not checked.
		return 1;
	}
	
	static void deleteFileIfExists(String fileName) {
		// Null names are ignored; the result of delete is not checked.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists())
				file.delete();
		}
	}
	
	/**
	 * 判断当前设备是不是特殊设备
	 * @return
	 */
	public static boolean isSpecialDevice() {
		// Any product string in this list is never special, whatever the later checks would say.
		if ("K860i".equals(Build.PRODUCT) ||
				"P770".equals(Build.PRODUCT) ||
				"A820".equals(Build.PRODUCT) ||
				"S720i".equals(Build.PRODUCT) ||
				(Build.VERSION.SDK_INT < 15 && "lenovo75_cu_ics".equals(Build.PRODUCT)) ||
				"A789".equals(Build.PRODUCT) ||
				"A670t".equals(Build.PRODUCT) ||
				"sicily".equals(Build.PRODUCT) ||
				"sichuan".equals(Build.PRODUCT) ||
				"A369".equals(Build.PRODUCT)
				|| "P700i".equals(Build.PRODUCT)
                || "aruba".equals(Build.PRODUCT)
                || "A630".equals(Build.PRODUCT)
				)
			return false;
				
		// One full device signature is special regardless of manufacturer.
		String model = DeviceInfo.getDeviceSignature();			
		if ("samsung_SM-W2014_montblanc3gctc".equals(model)) 
			return true;
		
		String modelName = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
		boolean lenovo = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("lenovo");
		boolean yusun = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("yusun");
		// The first manufacturer prefix counts only below SDK 16; from 16 up it returns false
		// before the broader test.
		if (lenovo && Build.VERSION.SDK_INT >= 16) return false;
		// Remaining matches are by manufacturer prefix, model prefix, product prefix or two exact
		// combined "manufacturer_model_product" strings compared case-insensitively.
		if (lenovo || yusun || Build.MODEL.startsWith("W708&W706") || Build.PRODUCT.startsWith("huaqin73cu_gb") || Build.MODEL.startsWith("ZTE-U V881") || Build.MODEL.startsWith("T80") ||
			modelName.equalsIgnoreCase("Bird_HTC Desire HD_bird73_gb")
			|| modelName.equalsIgnoreCase("Bird_HTC Inspire 4G_bird73_gb"))
			return true;
		else 
			return false;	
	}
	
	// 判断坐标是否落在当前记录的节点区域内
	public static boolean isPointInNodeRect(int x, int y)
	{
		// Uses the rectangle last stored in CallServiceManager; with none recorded, every point is
		// outside.
		Rect rect = CallServiceManager.getInstance().getScreenRect();
		if (rect != null)
		{
			return rect.contains(x, y);
		}
		return false;
	}

	/**
	 * 接听电话
	 * @param context
	 * @return
	 */
	public static boolean answerIncomingCall(Context context)
	{
		// Starts true, so the outcome depends only on whether the reflective answer call throws
		// and, if it does, on the headset-key fallback.
		boolean ret = true;
		// This one device answers via a vendor system broadcast carrying the call key code and
		// reports true without trying anything else.
		if ("KJ_KONKA K77_msm8x25q_n378_k77".equals(DeviceInfo.getDeviceSignature()))
		{
			Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.putExtra("so", "key");
			intent.putExtra("code", KeyEvent.KEYCODE_CALL);
			context.sendBroadcast(intent);
			return ret;
		}
		
        // When the speech service is bound and its initExt returns 0, it is given key code 231
        // before the telephony attempt; a RemoteException is only logged.
        if (SpeakManager.getInstance().getService() != null) {
            ISpeakService service = SpeakManager.getInstance().getService();
            try {
                if (service.initExt() == 0) {
                    service.setKey(231);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			// Reaches the hidden ITelephony through TelephonyManager's private getITelephony and
			// calls answerRingingCall; any failure, including missing methods or permission
			// errors, leads to the media-button fallback.
			Method m = telephonyManager.getClass().getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			Object iTelephony = m.invoke(telephonyManager);
			iTelephony.getClass().getDeclaredMethod("answerRingingCall").invoke(iTelephony);
			ret = true;
		}
		catch(Exception e){
			e.printStackTrace();
			ret = endCallByMediaButton(context);
		}
		
		return ret;
	}
	
    private static boolean insertRawContact(
			Context context, 
			long contact, 
			String name, 
			String email,
			String address, 
			String... phones)
	{
		// One ContentValues object is reused for every insert and cleared before each, so no field
		// leaks from one row into the next.
		ContentValues values = new ContentValues();

		// Insert an empty contact.
		if (contact == -1) {
			Uri rawContactUri = context.getContentResolver().insert(
					ContactsContract.RawContacts.CONTENT_URI, 
					values);
			try {
				// parseId throws if the insert returned null or a URI without a numeric tail, and
				// then no data rows are written.
				contact = ContentUris.parseId(rawContactUri);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		// Insert contact name data.
		if (name != null && name.trim().length() > 0) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}

		// Insert contact phones data.
		for (int i = 0; i < phones.length; i++) {
			// Each non-blank phone becomes its own mobile-type row, so phones ("123", "", null,
			// "456") yields two rows.
			if (phones[i] == null || phones[i].trim().length() <= 0)
				continue;

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i]);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}

		// Insert contact email data.
		if (email != null && email.trim().length() > 0) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
			values.put(ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}

		// Insert contact address data.
		if (address != null && address.trim().length() > 0) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			// The whole address goes into the street field only; other postal fields stay empty.
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					address);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return true;
	}
	
	public static boolean addContact(
			Context context, 
			String name,
			String email,
			String address, 
			String... phones)
	{
		// Always creates a new raw contact; the return value is false only when that raw contact
		// id cannot be parsed.
		return insertRawContact(context, (long)-1, name, email, address, phones);
	}

	/**
	 * 结束当前的通话。返回是否有一种方式挂断了电话
	 * @param context
	 * @param clickUI
	 * @return
	 */
	public static boolean endCurrentCall(Context context, boolean clickUI)
	{
		// Debounce: calls within 2000 ms of the last run return true at once, e.g. last run at
		// 10000 and a call at 11500 gives 1500 < 2000 and is skipped, while a call at 12000
		// proceeds; abs keeps a clock moved backwards from blocking forever.
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastEndCallTime) >= 2000)
		{
			lastEndCallTime = now;
		} else {
			return true;
		}
		
		boolean ret = false;
		try 
		{
			// Each telephony attempt below runs only while ret is still false, so the first method
			// that reports success stops the chain; thrown errors are logged and treated as
			// failure.
			ITelephony telephony = ITelephony.Stub.asInterface(getServiceBinder(Context.TELEPHONY_SERVICE));
			// endCall is found by reflection on the stub proxy; a null binder from
			// getServiceBinder gives a null interface here, which is caught like any other
			// failure.
			ret = (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
		} 
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if (!ret)
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try 
			{
				// Second try calls a hidden endCall on TelephonyManager itself.
				Method m1 = telephonyManager.getClass().getMethod("endCall");
				ret = (Boolean)m1.invoke(telephonyManager);
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
		
		if (!ret)
		{
			try 
			{
				com.android.internal.telephony.msim.ITelephonyMSim msiminterface = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(getServiceBinder("phone_msim"));
				// Multi-SIM interfaces take a subscription index, so indexes 0 through 9 are tried
				// in turn until one reports success.
				for (int i=0; i<10; i++) {
					ret = msiminterface.endCall(i);
					if (ret)
						break;
				}
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
		
		if (!ret)
		{
			try 
			{
				// Same loop against the other package location of the multi-SIM interface, for
				// systems that ship it there.
				com.android.internal.telephony.ITelephonyMSim msiminterface = com.android.internal.telephony.ITelephonyMSim.Stub.asInterface(getServiceBinder("phone_msim"));
				for (int i=0; i<10; i++) {
					ret = msiminterface.endCall(i);
					if (ret) {
						break;
					}
				}
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
		
		if (!ret)
		{
			try 
			{
				// This attempt invokes endCall on a second phone service but its return value is
				// not assigned, so ret stays false after it.
				ITelephony telephony = ITelephony.Stub.asInterface(getServiceBinder("phone2"));
				telephony.getClass().getMethod("endCall").invoke(telephony);
			} 
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		// The platform's way (API 28+).
		if (!ret && Build.VERSION.SDK_INT >= 28)
		{
			try 
			{
				// TelecomManager.endCall is the public API from SDK 28 and needs
				// ANSWER_PHONE_CALLS; a SecurityException is caught here like the others.
				ret = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			} 
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		// The overlay is reset whenever clickUI is set, even after a telephony call succeeded. The
		// button clicks run only while ret is false, trying the labels in this order.
		if (clickUI) //需要点击主界面挂断功能框
		{
			if (CallServiceManager.getInstance().getCallService() != null)
				CallServiceManager.getInstance().getCallService().reset();
			// Each search looks for a button of the given class under a FrameLayout whose
			// description contains the Chinese hang-up or reject label, focuses it, then clicks
			// it.
			if (!ret) ret = SpeakManager.getInstance().findNodeAndPerformActionByParent(
					"android.widget.FrameLayout", -1, 
					"android.widget.ImageButton", -1, 
					null, "挂断", AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, 
					AccessibilityNodeInfo.ACTION_CLICK);
			
			if (!ret) ret = SpeakManager.getInstance().findNodeAndPerformActionByParent(
					"android.widget.FrameLayout", -1, 
					"android.widget.ImageButton", -1, 
					null, "拒绝", AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, 
					AccessibilityNodeInfo.ACTION_CLICK);

			if (!ret) ret = SpeakManager.getInstance().findNodeAndPerformActionByParent(
					"android.widget.FrameLayout", -1, 
					"android.widget.Button", -1, 
					null, "挂断电话", AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, 
					AccessibilityNodeInfo.ACTION_CLICK);

			if (!ret) ret = SpeakManager.getInstance().findNodeAndPerformActionByParent(
					"android.widget.FrameLayout", -1, 
					"android.widget.ImageButton", -1, 
					null, "结束通话", AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, 
					AccessibilityNodeInfo.ACTION_CLICK);
			
			// The host is asked for action 7 only when no telephony call and no button click succeeded.
			if (!ret) SpeakManager.getInstance().requestAction(7);	
		}	

		if (!ret)
		{
			try {
				// Last resort, reached only when neither telephony calls nor UI clicks worked:
				// endCallForSubscriber is tried with ids 0 through 100, stopping at the first that
				// returns true.
				IBinder binder = getServiceBinder(Context.TELEPHONY_SERVICE);	        	
	        	Class<?> stubClass = Class.forName("com.android.internal.telephony.ITelephony$Stub");
	        	Method m2 = stubClass.getMethod("asInterface", android.os.IBinder.class);
	        	Object telephonyInstance = m2.invoke(null, binder);
	            Method m3 = stubClass.getMethod("endCallForSubscriber", int.class);	            
	            for (int i=0; i<=100; i++) 
	            {	    	            	
	            	ret = (Boolean) m3.invoke(telephonyInstance, i);	
	            	if (ret) {
	            		break;
	            	}
	            }
			} 
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}      
		
		// When the app setting is on, speech is marked closed and the volume guard is told to
		// shorten its delay before monitoring starts, in that order.
		if (SpeakManager.getInstance().getBool("OffhookUpVolumnEnabled", false))
		{
			markVoiceClosed(context);
			CallVolumeGuard.shortenDelay();
			CallVolumeGuard.startMonitoring(context);
		}
		// Whether one way ended the call (a call skipped by the 2000 ms window answered true above).
		return ret;
	}
	
	/**
	 * 设置当前通话扬声器
	 * @param context
	 * @param enabled
	 * @param isUI 为true时播报扬声器的当前状态
	 * @return true代表扬声器是打开的，false代表扬声器是关闭的
	 */
	public static boolean setSpeakerphoneOn(Context context, boolean enabled, final boolean isUI)
	{
		AudioManager am = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		// Does nothing when the speaker already matches the request, so repeated calls with the
		// same value neither toggle nor announce.
		if (am != null && am.isSpeakerphoneOn() != enabled)
		{
			if ("ZTE_ZTE C2016_P852A01".equals(DeviceInfo.getDeviceSignature())) {
				// On this device the speaker is toggled by clicking the LinearLayout child at
				// index 19 of a FrameLayout instead of via AudioManager.
				SpeakManager.getInstance().findNodeAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.LinearLayout", 19, null, null, AccessibilityNodeInfo.ACTION_CLICK, -1);
			} else {
				am.setSpeakerphoneOn(enabled);
				
				// After switching, the in-call screen and its dialpad are brought forward so the
				// system call UI stays on top.
				showInCallScreen();
				showDialpadInCall(context);
			}
			if (isUI)
			{
				// Announces the state read back from AudioManager, not the requested one, so a
				// refused change is spoken truthfully.
				if (am.isSpeakerphoneOn())
					SpeakManager.getInstance().speakNow(context, "扬声器开");
				else
					SpeakManager.getInstance().speakNow(context, "扬声器关");
				DeviceInfo.refresh(context);
			}
		}
		
		// Returns the current speaker state after any change, which may differ from enabled if the
		// switch did not take effect.
		return am.isSpeakerphoneOn();
	}
	
	public static boolean isSpeakerphoneOn(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing audio service counts as speaker off.
		return am != null && am.isSpeakerphoneOn();
	}
	
	static String getPhoneArea(String phoneNumber) 
	{
		// Numbers shorter than four characters, such as "110", get no area lookup and null is
		// returned.
		if (phoneNumber == null || phoneNumber.length() < 4)
			return null;
	
		return GetLocationByNumber.getLocation(phoneNumber);
	}
	
	public static void showInCallScreen() 
	{
		try 
		{
			// Looks up the phone service binder through the hidden ServiceManager and asks
			// ITelephony to show the call screen.
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			IBinder phoneBinder = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
			ITelephony iTelephony = ITelephony.Stub.asInterface(phoneBinder);
			
			if (!(Boolean) iTelephony.getClass().getMethod("showCallScreen").invoke(iTelephony)) 
			{				
				String deviceModel = DeviceInfo.getDeviceSignature();
				// Only when showCallScreen reports false and the device is one of two listed
				// signatures is the multi-SIM interface asked instead; every error is swallowed
				// silently.
				if ("HUAWEI_HUAWEI C8825D_C8825D".equals(deviceModel)
					|| "LENOVO_Lenovo S850e_sichuan".equals(deviceModel)) 
				{
					IBinder phoneMSIMBinder = (IBinder) getService.invoke(null, "phone_msim");
					com.android.internal.telephony.ITelephonyMSim iTelephonyMSIM = com.android.internal.telephony.ITelephonyMSim.Stub.asInterface(phoneMSIMBinder);
					iTelephonyMSIM.showCallScreen();
				}
			}
		} catch (Throwable e) {}
	}
	
	/**
	 * @param context
	 * @param number
	 * @param slot
	 */
	public static void dialNumber(final Context context, final String number, final int slot)
	{
		// ACTION_DIAL only fills the number into the dialer; the call is placed by the
		// accessibility click scheduled 1000 ms later.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		
		if (delayHandler == null)
			delayHandler = new Handler();
		
		// At 500 ms the companion input method service is told to hide its keyboard so it cannot
		// cover the dial button.
		delayHandler.postDelayed(new Runnable()//隐藏输入法界面
		{
			public void run()
			{
				Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
				intent.setPackage("com.elvator.inputmethod");
				intent.putExtra("InputServiceCmd", "visibility");
				intent.putExtra("visibility", false);
				context.startService(intent);
			}
		}, 500);
		
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (slot == -1) {
					// With no slot chosen, the dial button labelled "拨打" is searched as four
					// widget classes in order, stopping at the first request that returns 0.
					String[] descs = new String[] { "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.LinearLayout\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}" };
					int result = -1;
					for (int i=0; i<descs.length; i++) {
						String desc = descs[i];
						// Only the ImageView variant at position 2 passes the extra int array { -1
						// } to clickNode.
						GenericTaskItem t = i == 2 ? GenericTaskItem.clickNode(desc, new int[] { -1 }) : GenericTaskItem.clickNode(desc);
						result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(t, GenericTaskItem.JSON_FILTER));
						Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
						if (result == 0) {
							break;
						}
					}
				} else {
					// Slot labels are one-based: slot 0 searches "卡1"; one manufacturer uses a
					// Button, others an ImageView whose description contains " 1".
					GenericTaskItem t = TextUtils.equals("Xiaomi", Build.MANUFACTURER)
							? GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"卡" + (slot + 1) + "\",\"index\":-1,\"matcheWithEquals\":false}")
							: GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\" " + (slot + 1) + "\",\"index\":0,\"matcheWithEquals\":false}", new int[] { -1 });
					int result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(t, GenericTaskItem.JSON_FILTER));
					Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
					// A result of -1 from the first attempt triggers a retry on an ImageView
					// labelled "卡" plus the slot number; other non-zero results are only logged.
					if (result == -1) {
						GenericTaskItem t1 = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"卡" + (slot + 1) + "\",\"index\":0,\"matcheWithEquals\":false}",
								new int[] { -1 });
						result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(t1, GenericTaskItem.JSON_FILTER));
						Log.d("Util_", "[callEmergencyNumber]--1- result:" + result);
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * @param context
	 * @param isUI
	 */
	public static void switchSpeakerphone(Context context, boolean isUI)
	{
		// Does nothing when no call service is registered, so the speaker is only toggled during a
		// managed call.
		if (CallServiceManager.getInstance().getCallService() != null)
		{			
			AudioManager am = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
			
			// On SDK 24 and later for this manufacturer prefix the overlay is reset, the companion
			// speech service is asked to click the control described "扬声器", and a follow-up is
			// scheduled 500 ms later.
			if (Build.VERSION.SDK_INT >= 24 && DeviceInfo.getDeviceSignature().startsWith("HUAWEI")) { // 华为7.0及以上
				CallServiceManager.getInstance().getCallService().reset();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.elvator.phoneapp", "com.elvator.phoneapp.SpeakServiceForApp"));
				intent.putExtra("ExtraCommand", "perform_click");
				intent.putExtra("desc", "扬声器");
				context.startService(intent);
				// CustomBroadcastReceiver.handler is used without a null check here, unlike in
				// restoreVoiceState.
				CustomBroadcastReceiver.handler.scheduleCall(500L, true, "", "", 2);
				return;
			}
			
			if (Build.VERSION.SDK_INT >= 28 && DeviceInfo.getDeviceSignature().startsWith("Xiaomi")) { // 小米
				// The state is read before the click, so the announcement below speaks the
				// opposite of it: off before means "扬声器开" after.
				boolean originTurned = am.isSpeakerphoneOn();
				String jsonNode = "{\"childCount\":1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"免提\",\"index\":13,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}";
				CmdNode tagNode = JSON.parseObject(jsonNode, CmdNode.class);
				CmdAction act = new CmdAction(ActionType.clickAction);
				Map<IfCluster, String> ifCluster = new HashMap<IfCluster, String>();
				// The click fires only if the found node's description contains the text taken
				// from the JSON node, i.e. "免提".
				ifCluster.put(IfCluster.descContains, tagNode.getText());
				CmdIfThen ifThen = new CmdIfThen();
				ifThen.setIfClusters(ifCluster);
				ifThen.AddThenAction(act);
				tagNode.setCmdIfThen(ifThen);
				SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(tagNode));
				int result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task));
				// Any non-zero result from the accessibility request falls back to EmptyActivity,
				// and then nothing is announced here.
				if (result != 0) {
					EmptyActivity.start(context, true);
				} else { 
					if (isUI) {
						if (!originTurned) {
							SpeakManager.getInstance().speakNow(context, "扬声器开");
						} else {
							SpeakManager.getInstance().speakNow(context, "扬声器关");
						}
						DeviceInfo.refresh(context);
					}
				}
				return;
			}
			
        	// From Lollipop the toggle is handed to EmptyActivity; older versions flip
        	// AudioManager directly through setSpeakerphoneOn.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		EmptyActivity.start(context, true);
        	} else {
        		setSpeakerphoneOn(context, !(am.isSpeakerphoneOn()), isUI);
        	}
		}
	}
	
	/**
	 * 结束当前通话，并尝试点击界面上的挂断按钮
	 * @param context
	 * @return
	 */
	public static boolean endCallQuick(Context context) {
		// Same chain as endCurrentCall, including the 2000 ms debounce, plus the overlay reset and
		// on-screen button clicks.
		return endCurrentCall(context, true);
	}
	
	public static IBinder getServiceBinder(String serviceName) {
		IBinder binder = null;
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method m1 = serviceManagerClass.getMethod("getService", String.class);	        	
        	// Returns the raw binder registered under the name, or null when ServiceManager is
        	// unreachable or the service is absent; callers must handle null.
        	binder = (IBinder) m1.invoke(null, serviceName);
		}
		catch(Throwable e) {
			e.printStackTrace();
    	}
		
		return binder;
	}
	
	/**
	 * @param context
	 */
	public static void setCallDurationReport(Context context) {
		// Sets the flag only if unset, so repeated calls write the preferences file once until
		// restoreVoiceState clears it.
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		if (!settings.getBoolean("ToReportCallDuration", false)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ToReportCallDuration", true);
			editor.commit();
		}
	}
	
	public static boolean isHideNativeOperate() {
		// One device signature always hides native operations; otherwise the app setting decides,
		// defaulting to whether the dual-SIM provider knows the device.
		return ("alps_XT7SH-D_sanstar77_jb".equals(DeviceInfo.getDeviceSignature())) ? true 
				: 
				SpeakManager.getInstance().getBool("PhonepackageHideNativeOperate", DulSimDevicesProvider.isKnownDevice());
	}
	public static String getOperatorName(String iMSI) {
		String operatorName = "";
		if(iMSI != null) {
			// Each of three IMSI prefix groups maps to one Chinese operator label; a null IMSI or
			// any other prefix returns an empty string.
			if(iMSI.startsWith("46000") || iMSI.startsWith("46002") || iMSI.startsWith("46007")) {
				operatorName = "移动";
			} else if(iMSI.startsWith("46001") || iMSI.startsWith("46006") || iMSI.startsWith("46009")) {
				operatorName = "联通";
			} else if(iMSI.startsWith("46003") || iMSI.startsWith("46005") || iMSI.startsWith("46011")) {
				operatorName = "电信";
			}
		}
		
		return operatorName;
	}
	
	/**
	 * 关闭语音，并记下语音是由本程序关闭的
	 */
	public static void markVoiceClosed(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		// Runs only once per cycle: while VoiceClosedByMe is already true, nothing changes.
		if (!settings.getBoolean("VoiceClosedByMe", false)) {
			SharedPreferences.Editor editor = settings.edit();
			// Records whether this class did the closing: if speech was already closed by someone
			// else, VoiceClosedByMe is stored false so restoreVoiceState will leave it closed.
			if (!SpeakManager.getInstance().getMemBool("VoiceClosed")) {
				SpeakManager.getInstance().setMemBool("VoiceClosed", true);
				editor.putBoolean("VoiceClosedByMe", true);
			} else {
				editor.putBoolean("VoiceClosedByMe", false);
			}
			editor.commit();		
		}
	}
	/**
	 * 恢复由本程序关闭的语音状态
	 */
	public static void restoreVoiceState(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		// Speech is reopened only if this class closed it and it is still closed; a pending
		// duration report is sent then and its flag cleared.
		if (settings.getBoolean("VoiceClosedByMe", false) && SpeakManager.getInstance().getMemBool("VoiceClosed")) {
			SpeakManager.getInstance().setMemBool("VoiceClosed", false);
			if (settings.getBoolean("ToReportCallDuration", false)) 
			{
				// The report is skipped when the receiver handler does not exist, but the flag is
				// still cleared.
				if (CustomBroadcastReceiver.handler != null)
					CustomBroadcastReceiver.reportCallDuration(context);
				settings.edit().putBoolean("ToReportCallDuration", false).commit();
			}
		}
		// VoiceClosedByMe is cleared in every case so the next markVoiceClosed starts a fresh
		// cycle.
		if (settings.getBoolean("VoiceClosedByMe", false))
			settings.edit().putBoolean("VoiceClosedByMe", false).commit();
	}

	public static boolean isSpecialServiceNumber(String number) 
	{
		// Standard devices never treat a number as special, and "114" is excluded on every device.
		if (!DeviceInfo.isStandardDevice() && !TextUtils.equals(number, "114"))
		{
			// Numbers starting with "08" count as special for this manufacturer on SDK 30 and
			// later.
			if (number != null && number.startsWith("08") && TextUtils.equals("HONOR", Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 30) 
			{
				return true;
			} else {
				// Otherwise exactly three digits starting with 1 match: "110" and "120" are
				// special, "1100" and "12" are not.
				return number != null && Pattern.matches("^1\\d{2}$", number);
			}
		}
		return false;
	}
	
	public static String getLastPhoneNumber(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		// Returns null when no number has been saved.
		return settings.getString("LastPhoneNumber", null);
	}
	
	public static void saveLastPhoneNumber(Context context, String number) {
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Storing null removes the stored value through the editor.
		editor.putString("LastPhoneNumber", number);
		editor.commit();
	}
	
	public static void dialAfterDelay(final Context context, final String sPhoneNumber, final int slot) 
	{
		if (delayHandler == null)
			delayHandler = new Handler();
		// Waits 1000 ms on the shared handler, then dials only if the last screen seen was not the
		// system in-call UI and no call is marked in progress.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				if (TextUtils.equals("com.android.incallui", SpeakManager.getInstance().getMemString("com.elvator.phoneapp.lastscreen.packagename", "")) 
						|| CustomBroadcastReceiver.callInProgress) {
					return;
				}
				else 
				{
					dialNumber(context,sPhoneNumber, slot);
				}
			}
		}, 1000);
	}
	
	/**
	 * 是否有双卡
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasDualSim(Context context)
	{
		// Both conditions must hold: two ready SIMs and a device listed by the dual-SIM provider.
		return getActiveSimCount(context) > 1 && DulSimDevicesProvider.isKnownDevice();
	}
	
	/**
	 * 得到正常的SIM卡数量
	 */
	public static int getActiveSimCount(Context context) {
		// The initial 1 is overwritten in both branches; the result is 0 or 1 when the SIM type is
		// unknown, and 0 to 2 otherwise.
		int simCount = 1;
		int simType  = PhoneSimManager.getSimType(context);
		// Unknown SIM type falls back to the single SIM state TelephonyManager reports.
		if (simType == PhoneSimManager.simTypeUnknown) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			
			simCount = (tm.getSimState() == TelephonyManager.SIM_STATE_READY) ? 1 : 0;			
		} else {
			simCount = 0;
			// Only slots 0 and 1 are checked, each counting once when READY: slot 0 ready and slot
			// 1 absent gives 1.
			simCount = (PhoneSimManager.getSimState(context, 0) == TelephonyManager.SIM_STATE_READY) ? simCount + 1 : simCount;
			simCount = (PhoneSimManager.getSimState(context, 1) == TelephonyManager.SIM_STATE_READY) ? simCount + 1 : simCount;
		}
		
		return simCount;
	}
	
	public static void dialWithSimChoice(final Activity ac, final String broadcastSubTag, final String sPhoneNumber) {
		// A default of -1 means the user never chose a SIM, so a dual-SIM device opens the
		// selector to pick one.
		int defaultSimNum = SpeakManager.getInstance().getInt("sim_default", -1);
		if(hasDualSim(ac) && defaultSimNum == -1) {
			Intent intent = new Intent(ac, SimSelecter.class);
		    intent.putExtra("select_for", 2);
		    intent.putExtra("PhoneNumber", sPhoneNumber);
		    ac.startActivity(intent);
		}
		else if (hasDualSim(ac))
		{
			startVoiceCallSelect(ac, sPhoneNumber, defaultSimNum); // on the default SIM, as SimSelecter calls
		}
		else
		{
			  // Single-SIM path launches the call only if at least one SIM is ready; otherwise it
			  // queues a spoken notice instead of dialing.
			  int simCount = PhoneCallHelper.getActiveSimCount(ac);
			  if(simCount > 0) {
				  LaunchHelper.launchCall(ac, broadcastSubTag, sPhoneNumber);
			  } else {
				  SpeakManager.getInstance().speakQueued("您的手机未插sim卡或sim卡未准备好！");
			  }
			
		}
	}
		
	public static void startVoiceCallSelect(final Activity ac, final String sPhoneNumber, final int simNum) {
		// The custom action and the slot extra distinguish this voice-call start from the plain
		// selector launch in dialWithSimChoice.
		Intent intent = new Intent(ac, SimSelecter.class);
		intent.setAction("com.elvator.phonepackage.forvoicecall");
	    intent.putExtra("select_for", 2);
	    intent.putExtra("slot", simNum);
	    intent.putExtra("PhoneNumber", sPhoneNumber);
	    ac.startActivity(intent);
	}
	
	public static AppUpdateChecker buildAppDialog(Activity ac) {
		// Creates the checker with the app's name and starts the update check at once; the caller
		// keeps the returned object.
		AppUpdateChecker appUpdateChecker = new AppUpdateChecker(ac.getString(R.string.app_name), ac);
		appUpdateChecker.checkForUpdate();
		return appUpdateChecker;
	}
	
	@SuppressLint("InlinedApi")
	public static boolean isInCall(Context context) {
		// Reports an active call if the audio mode is a call or communication mode, or the
		// telephony state is off-hook.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		int audioMode = AudioManager.MODE_NORMAL;
		try {
			// A failure reading the audio mode returns false without consulting the call state.
			audioMode = audioManager.getMode();
		} 
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// This one device is also treated as in a call when the audio mode is 4.
		if(DeviceInfo.getDeviceSignature().equals("HUAWEI_HUAWEI G610-T00_G610-T00") && audioMode == 4)
		{
			return true;
		}

		boolean mode = (audioMode == AudioManager.MODE_IN_COMMUNICATION ||
				audioMode == AudioManager.MODE_IN_CALL);
		return mode || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}
	
	public static boolean isSpeakerSwitchEnabled(Context context) {
		boolean enabled = true;
		// This manufacturer on SDK 23 and later always counts as enabled without reading any
		// setting.
		if ("HUAWEI".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 23) {
			// 华为(Android 6.0及以上)总是视为打开
		} else {
			int speakerSwitchManually = SpeakManager.getInstance().getInt("SpeakerSwitchManually", -1);
			// The app's own value wins unless it is -1 (unset); then the system setting is read
			// with 1 as the default, and only a value of 1 means enabled.
			int speakerSwitch = (int)(speakerSwitchManually == -1 ? Settings.System.getInt(context.getContentResolver(), "SpeakerSwitchManually", 1) : speakerSwitchManually);
			enabled = speakerSwitch == 1;
		}
		return enabled;
	}
	
	// 通过发送耳机键广播接听电话
	private static boolean endCallByMediaButton(Context context) {
		// Despite its name, this is the answering fallback used by answerIncomingCall: it sends a
		// headset-hook key down then up, the press that answers a ringing call.
		boolean ret = true;
		try {
	    	Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent1.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent1);
			// Both broadcasts are restricted to receivers holding CALL_PRIVILEGED; a send failure
			// returns false at once.
			context.sendBroadcast(localIntent1, "android.permission.CALL_PRIVILEGED");
	    	
			Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent2.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent2);
			context.sendBroadcast(localIntent2, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// 型号中含 mi 的设备视为未能接听
		if (DeviceInfo.getDeviceSignature().toLowerCase(Locale.ENGLISH).contains("mi")) {
			ret = false;
		}
		return ret;
	}

	public static void showDialpadInCall(Context mContext) {
		String deviceModel = DeviceInfo.getDeviceSignature();
		// A null signature or one starting with the listed manufacturer prefix, except one model,
		// skips every step below and the method does nothing.
		boolean needCpResolveOperation = (deviceModel == null) ? true : deviceModel.toLowerCase(Locale.ENGLISH).startsWith("lenovo") && !deviceModel.equals("LENOVO_Lenovo K30-T_Kraft-T");
		if (!needCpResolveOperation) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				try {
					Class<?> teleCom = Class.forName("android.telecom.TelecomManager");
					// From Lollipop, TelecomManager is obtained by reflection and asked to show
					// the in-call screen with the dialpad open.
					Object teleComMr = teleCom.getMethod("from", Context.class).invoke(null, mContext);
					Method method_showInCallScreen = teleCom.getMethod("showInCallScreen", boolean.class);
					method_showInCallScreen.invoke(teleComMr, true);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else
			{
				try 
				{
					Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
					Method getService = serviceManagerClass.getMethod("getService", String.class);
					IBinder phoneBinder = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
					ITelephony iTelephony = ITelephony.Stub.asInterface(phoneBinder);
					
					// Before Lollipop, hidden ITelephony shows the call screen with dialpad; if it
					// reports false, the two listed devices retry through the multi-SIM interface,
					// and all errors are swallowed.
					if (!(Boolean) iTelephony.getClass().getMethod("showCallScreenWithDialpad", boolean.class).invoke(iTelephony, true)) {
						String deviceModel2 = DeviceInfo.getDeviceSignature();
						if ("HUAWEI_HUAWEI C8825D_C8825D".equals(deviceModel2)
								|| "LENOVO_Lenovo S850e_sichuan".equals(deviceModel2)) 
						{
							IBinder phoneMSIMBinder = (IBinder) getService.invoke(null, "phone_msim");
							com.android.internal.telephony.ITelephonyMSim iTelephonyMSIM = com.android.internal.telephony.ITelephonyMSim.Stub.asInterface(phoneMSIMBinder);
							iTelephonyMSIM.showCallScreenWithDialpad(true);
						}
					}
				} catch (Throwable e) {
				}
			}
		}
	}
}
