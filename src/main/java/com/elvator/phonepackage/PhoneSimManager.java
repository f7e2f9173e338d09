/*
 * Picks and caches a SIM contact operator and a dual-SIM access scheme, and offers small contact,
 * ringtone and phone-number helpers. initSimOperator rebuilds the operator from a mode number
 * saved in SharedPreferences. Failing that, it probes candidate operators with isSimReady and
 * saves the first that answers. getSimType runs detectSimType once, trying reflective platform and
 * vendor APIs in a fixed order, and caches the result in currentSimType; getSimState and
 * getSimInfo dispatch on that type to read a slot's state or operator name. isSimReady combines
 * both: it needs an operator, then speaks a prompt for each non-ready state it recognizes.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;

import java.lang.reflect.Method;

/**
 * SIM 卡管理器
 * 
 * 管理 SIM 卡类型检测、SIM 卡操作器初始化、SIM 卡状态查询等。
 */
public final class PhoneSimManager {
	/**
	 * Shared operator chosen by initSimOperator. It is null until a saved mode or a probe produces
	 * one, and it is reset by clearSimOperator or by a clearing init.
	 */
	private static SimContactOperator simOperator = null;
	
	/**
	 * Rejects empty input, as judged by AppConfig.isEmpty, with a message and returns null for
	 * anything else.
	 */
	public static com.elvator.support.dialog.InputRules inputValidator = new com.elvator.support.dialog.InputRules()
	{
		@Override
		public String validate(String value)
		{
			if(AppConfig.isEmpty((Object) value))
			{
				return "输入内容不能为空";
			}
			return null;
		}
		
		@Override
		public String getHint()
		{
			return null;
		}
		
		@Override
		public boolean isMultiline()
		{
			return false;
		}
		
		@Override
		public int getMaxLength()
		{
			return -1;
		}
	};
	
	/**
	 * Writes url unchanged into the custom ringtone column of the contact whose _ID equals
	 * contactId.
	 */
	public static void setContactRingtone(Context context, String url,String contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, url);
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[] {String.valueOf(contactId)});
	}
	
	/**
	 * Returns the _ID of the first raw contact whose CONTACT_ID equals contactId, or -1 when the
	 * query yields no cursor or no rows. The finally block closes the cursor on both returns and
	 * on exceptions, which still propagate to the caller.
	 */
	public static long getRawContactId(ContentResolver contentResolver,String contactId)  
	{  
	    String[] projection = new String[] {ContactsContract.RawContacts._ID};  
	    String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";  
	      
	    Cursor cursor = null;  
	    try   
	    {  
	        cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, new String[] {String.valueOf(contactId)}, null);  
	        if(cursor != null && cursor.moveToFirst())   
	        {  
	            return cursor.getLong(0);  
	        }  
	          
	        return -1;  
	    }   
	    finally   
	    {  
	        if(cursor != null)   
	        {  
	            cursor.close();  
	            cursor = null;  
	        }  
	    }  
	}
	
	public static SimContactOperator getSimOperator(){
		return simOperator;
	}
	
	/**
	 * Reads the media TITLE column for the given URI and gives null when the cursor is null or
	 * empty. Exceptions are printed rather than thrown.
	 */
	public static String getTitleFromUri(Context context,Uri uriRingtone)
	{
		String title = null;
		  
        try{  
            Cursor cursor = context.getContentResolver().query(uriRingtone, new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);  
              
            if (cursor != null)   
            {  
                if (cursor.moveToFirst())   
                {  
                	title = cursor.getString(0);  
                }   
                else  
                {  
                	title = null;  
                }  
                
                cursor.close();  
                cursor = null;  
            }   
            else   
            {  
            	title = null;  
            }  
              
        }   
        catch(Exception e)   
        {  
            e.printStackTrace();  
        }  
          
        return title;
	}
	
	/**
	 * Strips every non-digit and keeps only a leading plus, so "+1 (555) 010-2030" becomes
	 * "+15550102030" and "010-2030" becomes "0102030". A plus anywhere but first is dropped, and a
	 * null argument throws NullPointerException.
	 */
	public static String normalizePhoneNumber(String phoneNumber)
    {
    	if(phoneNumber.startsWith("+"))
    	{
    		phoneNumber = "+" + phoneNumber.replaceAll("[\\D]", "");
    	}
    	else
    	{
    		phoneNumber = phoneNumber.replaceAll("[\\D]", "");
    	}
    	
    	return phoneNumber;
    }
	
	/**
	 * Passes false, so an existing operator is kept and probing happens only when none is set.
	 */
	public static void refreshSimOperator(Context context)
	{
		initSimOperator(context,false);
	}
	
	/**
	 * Codes for the dual-SIM access scheme returned by detectSimType and used by getSimState and
	 * getSimInfo. They are a separate numbering from the SimContactOperate_Mode values saved by
	 * initSimOperator.
	 */
	static int simTypeUnknown = 0;
	static int simTypeGemini = 1;
	static int simTypeMsim = 2;
	static int simTypeDefault = 3;
	static int simTypeHtc = 4;
	static int simTypeDualPhone = 5;
	static int simTypeDs = 6;
	static int simTypeTwoSim = 7;
	static int simTypeCp = 8;
	static int simTypeMtk = 9;
	static int simTypeMiui = 10;
	static int simTypeSingleSdk21 = 11;
	static int simTypeDualSdk21 = 12;
	
	/**
	 * Set true as soon as detection starts, so getSimType runs detection only once even when it
	 * ends at simTypeUnknown.
	 */
	private static boolean simStateResolved = false;
	private static int currentSimType = simTypeUnknown;
	
	/**
	 * The saved mode lets later runs rebuild the operator without probing. Passing true discards
	 * both the operator and the saved mode and forces a full probe.
	 */
	public static void initSimOperator(Context context,boolean clearSimOperatorFirst) {
		SharedPreferences sp = context.getSharedPreferences("SimContactOperate", Context.MODE_PRIVATE);

		if(clearSimOperatorFirst)
		{
			simOperator = null;
			// commit writes synchronously, so the removal is stored before the probing below saves
			// a new mode.
			sp.edit().remove("SimContactOperate_Mode").commit();
 		}
		else if(simOperator != null) {
			return;
		}
		// Example: a saved value of 3 rebuilds AdnSimContactOperator without calling isSimReady. A
		// saved value outside 1 to 10 hits default and returns with no operator and no re-probe,
		// until a clearing call removes it.
		int mode = sp.getInt("SimContactOperate_Mode", -1);
		if(mode != -1)
		{
			if(simOperator != null)
			{
				return;
			}
			
			switch(mode) {
			case 1:
				simOperator =new SimPhoneBookStore();
				return;
			case 2:
				simOperator =new DualSimHelper();
				return;
			case 3:
				simOperator =new AdnSimContactOperator();
				return;
			case 4:
				simOperator =new HtcPhoneBookStore();
				return;
			case 5:
				simOperator =new SimAccountContactOperator();
				return;
			case 6:
				simOperator =new SimSubscriptionContactOperator();
				return;
			case 7:
				simOperator =new IndexSimContactOperator();
				return;
			case 8:
				simOperator =new IccAdnStore();
				return;
			case 9:
				simOperator =new GenericSimContactOperator();
				return;
			case 10:
				simOperator =new Sdk21SimContactOperator(context);
				return;
			default:
				return;
			}
		}
		
		// On API 21 and above, the Sdk21 operator is tried first. When its SIM is ready, it is
		// saved as mode 10 before any other probe.
		if(Build.VERSION.SDK_INT >= 21 && simOperator == null)
		{
			SimContactOperator so = new Sdk21SimContactOperator(context);
			if(so.isSimReady(context))
			{
				simOperator = so;
				sp.edit().putInt("SimContactOperate_Mode", 10).commit();
				return;
			}
		}

		// Devices whose signature has the prefix tested here use the separate branch at the end.
		// The others need at least one of the five named service binders to be non-null before any
		// operator is tried.
		final String model = DeviceInfo.getDeviceSignature();
		if(!model.startsWith("HTC"))
		{
			IBinder b = PhoneCallHelper.getServiceBinder("isms_msim");
			IBinder b2 = PhoneCallHelper.getServiceBinder("isms2");
			IBinder b3 = PhoneCallHelper.getServiceBinder("isms0");
			IBinder b4 = PhoneCallHelper.getServiceBinder("isms1");
			IBinder b5 = PhoneCallHelper.getServiceBinder("isub");
			
			if(b != null || b2 != null || b3 != null || b4 != null || b5 != null) {
				// The chain is skipped entirely when AdnSimContactOperator reports SIM contact
				// operations unusable. Otherwise the candidates run in the order
				// SimPhoneBookStore, GenericSimContactOperator, SimSubscriptionContactOperator,
				// SimAccountContactOperator, DualSimHelper, IndexSimContactOperator,
				// AdnSimContactOperator and IccAdnStore, saving modes 1, 9, 6, 5, 2, 7, 3 and 8.
				if(!AdnSimContactOperator.isSimContactOperateUnable() && simOperator == null) {
					// try each operator in turn and remember the first one that works
					SimContactOperator so = new SimPhoneBookStore();
					if(so.isSimReady(context)) {
						simOperator = so;
						sp.edit().putInt("SimContactOperate_Mode", 1).commit();
					}
					else {
						so = new GenericSimContactOperator();
						if(so.isSimReady(context)) {
							simOperator = so;
							sp.edit().putInt("SimContactOperate_Mode", 9).commit();
						}
						else {
							so = new SimSubscriptionContactOperator();
							if(so.isSimReady(context)) {
								simOperator = so;
								sp.edit().putInt("SimContactOperate_Mode", 6).commit();
							}
							else {
								so = new SimAccountContactOperator();
								if(so.isSimReady(context)) {
									simOperator = so;
									sp.edit().putInt("SimContactOperate_Mode", 5).commit();
								}
								else {
									so = new DualSimHelper();
									if(so.isSimReady(context)) {
										simOperator = so;
										sp.edit().putInt("SimContactOperate_Mode", 2).commit();
									}
									else {
										so = new IndexSimContactOperator();
										if(so.isSimReady(context)) {
											simOperator = so;
											sp.edit().putInt("SimContactOperate_Mode", 7).commit();
										}
										else {
											so = new AdnSimContactOperator();
											if(so.isSimReady(context)) {
												simOperator = so;
												sp.edit().putInt("SimContactOperate_Mode", 3).commit();
											}
											else {
												// When even this last candidate is not ready,
												// simOperator stays null and nothing is saved, so
												// the next non-clearing call probes again.
												so = new IccAdnStore();
												if(so.isSimReady(context)) {
													simOperator = so;
													sp.edit().putInt("SimContactOperate_Mode", 8).commit();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		else if(!model.equals("HTC_HTC Sensation XE with Beats Audio Z715e_htc_pyramid")){
			// One exact device signature is excluded and gets no operator. Any other signature
			// with the prefix tries only HtcPhoneBookStore and saves mode 4.
			SimContactOperator so = new HtcPhoneBookStore();
			if(so.isSimReady(context))
			{
				simOperator = so;
				sp.edit().putInt("SimContactOperate_Mode", 4).commit();
			}
		}
			
	}

	/**
	 * simId 大于0时表示双卡手机的第二张sim卡
	 */
	public static boolean isSimReady(Context context,int simId)
	{
		// Without an operator the answer is false and nothing is spoken; with one, only
		// SIM_STATE_READY gives true.
		if(simOperator != null)
		{
			boolean simState = false;
			int simReadyState = getSimState(context,simId);
			
			// Each recognized non-ready state queues a spoken prompt, and an absent card also
			// shows a short toast. Any other state returns false silently.
			switch(simReadyState)
			{
			case TelephonyManager.SIM_STATE_READY:
				simState = true;
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				SpeakManager.getInstance().speakQueued("手机卡状态未知,请稍候再试");
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				SpeakManager.getInstance().speakQueued("未找到手机卡,请检查手机卡是否正确插入");
				Toast.makeText(context, "未找到手机卡！", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				SpeakManager.getInstance().speakQueued("需要输入手机卡PIN码，请进入系统应用，输入PIN吗");
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				SpeakManager.getInstance().speakQueued("需要输入手机卡PUK码，请进入系统应用，输入PUK吗");
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				SpeakManager.getInstance().speakQueued("手机卡网络被锁,请稍候再试");
				break;
			}
			
			return simState;
		}
		
		return false;
	}
	
	
	/**
	 * Dispatches on the cached SIM type to the matching listener class. For simTypeUnknown or any
	 * unmatched type, the result stays the empty string.
	 */
	public static String getSimInfo(Context context,int simId)
	{
		String simInfo = "";
		
		int simType = getSimType(context);
		
		if(simType == simTypeGemini)
		{
			simInfo = GeminiPhoneStateListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeHtc)
		{
			simInfo = HtcPhoneStateListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeMsim)
		{
			simInfo = SubscriptionPhoneStateListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeDefault)
		{
			simInfo = MsimCallListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeDualPhone)
		{
			simInfo = SimSlotStateListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeDs)
		{
			simInfo = MsimCallListener.getOperatorNameDs(context, simId);
		}
		else if(simType == simTypeTwoSim)
		{
			simInfo = DualSimCallListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeCp)
		{
			// This lookup takes a 1-based slot, so simId 0 is passed as 1 and simId 1 as 2.
			simInfo = YulongPhoneStateListener.getOperatorName(simId + 1);
		}
		else if(simType == simTypeMtk)
		{
			simInfo = MtkPhoneStateListener.getOperatorName(simId);
		}
		else if(simType == simTypeMiui)
		{
			simInfo = MiuiCallListener.getOperatorName(simId);
		}
		else if(simType == simTypeSingleSdk21)
		{
			simInfo = SubIdCallListener.getOperatorName(context, simId);
		}
		else if(simType == simTypeDualSdk21)
		{
			simInfo = SubIdPhoneStateListener.getOperatorName(context, simId);
		}
		
		return simInfo;
	}
	
	/**
	 * Keeps the saved mode, so the next initSimOperator call rebuilds the same operator type from
	 * preferences instead of probing.
	 */
	public static void clearSimOperator()
	{
		simOperator = null;
	}
	
	/**
	 * Rebuilds the operator from the saved mode, or probes if no mode is saved, then reports
	 * whether an operator exists.
	 */
	public static boolean isSimOperatorAvailable(Context context)
	{
		initSimOperator(context,false);
		
		return (simOperator != null);
	}
	
	/**
	 * Probes run in a fixed order. Each one reflectively resolves and calls the getters its type
	 * later uses, so a missing class or method throws and moves on to the next probe. On API 21
	 * and above only the phone-count check runs, and no later probe is tried.
	 */
	public static int detectSimType(Context context) {
		simStateResolved = true;
		if(Build.VERSION.SDK_INT >= 21)
		{
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				Method phoneCountGetter = tm.getClass().getMethod("getPhoneCount");
				int phoneCount = (Integer)phoneCountGetter.invoke(tm);
				
				// A phone count of 2 records simTypeDualSdk21 on API 21 exactly and
				// simTypeSingleSdk21 on later APIs. Any other count, or a reflection failure,
				// returns currentSimType unchanged, which is simTypeUnknown on a first run.
				if(phoneCount == 2)
				{
					if(Build.VERSION.SDK_INT == 21)
					{
						currentSimType = simTypeDualSdk21;
					}
					else
					{
						currentSimType = simTypeSingleSdk21;
					}
					
					return currentSimType;
				}
			} catch (Exception e1) {
			}
			
			return currentSimType;
		}
		
		// probe the vendor-specific dual SIM APIs one after another
		try {
			// Succeeds only when the factory class exists and its manager exposes both listen and
			// getSimState; resolving them is the whole test.
			Class<?> clazz = Class.forName("miui.telephony.TelephonyManagerFactory");
			Method getDefaultMethod = clazz.getMethod("getDefault",int.class);
			Object xTelephonyManager = getDefaultMethod.invoke(null, 0);
			clazz = xTelephonyManager.getClass();
			Method methodListen = clazz.getMethod("listen", PhoneStateListener.class,int.class);
			Method getSimState = clazz.getMethod("getSimState");
			
			currentSimType = simTypeMiui;
			return simTypeMiui;
		} catch (Throwable e1) {
		}
		
		// A null second phone service makes the getClass call throw, which the outer catch turns
		// into a move to the next probe. A TelephonyManager or any other object falls into the
		// device check and ends as simTypeDefault. The named wrapper class ends as simTypeTwoSim
		// if it has getNetworkOperatorName.
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			Object tm2 = context.getSystemService("phone2");
			if(tm2 instanceof TelephonyManager)
			{
				((TelephonyManager)tm).getSimState();
				((TelephonyManager)tm2).getSimState();
			}
			else if ("android.telephony.TelephonyManager2".equals(tm2.getClass().getName()))
			{
				tm2.getClass().getMethod("getNetworkOperatorName");
				// Returned without storing into currentSimType. getSimType stores it, but a direct
				// detectSimType call leaves the cache unchanged.
				return simTypeTwoSim;
			}
									
			try
			{
				// Only the two listed device signatures are checked for the per-slot Ds methods.
				// If those methods are missing, the inner catch lets detection settle on
				// simTypeDefault.
				if("samsung_GT-I8558_delos3gzm".equals(DeviceInfo.getDeviceSignature()) || "samsung_SM-G3502_cs023gzn".equals(DeviceInfo.getDeviceSignature()))
				{
	        		Method simStateMethodDs = tm.getClass().getMethod("getSimStateDs",int.class);
					tm.getClass().getMethod("listenDs", int.class,PhoneStateListener.class,int.class);
					
					for(int i = 0;i < 2;i++)
					{
						int simState = (Integer)simStateMethodDs.invoke(tm, i);
					}
				
					currentSimType = simTypeDs;
					return simTypeDs;
				}
			}
			catch(Exception e)
			{
			}
			
			currentSimType = simTypeDefault;
			
			return simTypeDefault;
		} catch (Exception e) {
		}
		
		try {
			Object msimObject = context.getSystemService("phone_msim");
			Method simStateMethod = msimObject
					.getClass().getMethod("getSimState", int.class);
			int simState = (Integer)simStateMethod.invoke(msimObject, 0);
			simState = (Integer)simStateMethod.invoke(msimObject, 1);
			
			IBinder b = PhoneCallHelper.getServiceBinder("isms_msim");
			IBinder b2 = PhoneCallHelper.getServiceBinder("isms2");
			IBinder b3 = PhoneCallHelper.getServiceBinder("isms0");
			IBinder b4 = PhoneCallHelper.getServiceBinder("isms1");
			IBinder b30 = PhoneCallHelper.getServiceBinder("isms.0");
			IBinder b40 = PhoneCallHelper.getServiceBinder("isms.1");
			// When none of the six binders exists, this returns currentSimType at once, so the
			// simTypeGemini, simTypeHtc, simTypeDualPhone, simTypeCp and simTypeMtk probes are not
			// reached. A missing phone_msim service instead throws, is printed, and moves on.
			if(b == null && b3 == null && b4 == null && b2 == null && b30 == null && b40 == null)
			{
				return currentSimType;
			}
			
			currentSimType = simTypeMsim;
			return simTypeMsim;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			TelephonyManager.class.getMethod("listenGemini", PhoneStateListener.class,int.class,int.class);
			Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// If the per-slot Gemini getter fails, ITelephony's getSimState(int) is tried. If both
			// fail, the whole probe goes to the outer catch.
			try
			{
				int simState = (Integer)tm.getClass().getMethod("getSimStateGemini",int.class).invoke(tm, 1);
			}
			catch (Exception e)
			{
				ITelephony iTelephony = ITelephony.Stub.asInterface(PhoneCallHelper.getServiceBinder("phone"));
				iTelephony.getClass().getMethod("getSimState", int.class).invoke(iTelephony, 1);
			}
			
			currentSimType = simTypeGemini;
			return simTypeGemini;
		} catch (Throwable e1) {
		}
		
		try {
			// Requires the extended listener callback and the manager's main and sub phone types,
			// then reads the ICC state of both.
			PhoneStateListener.class.getMethod("onServiceStateChangedExt", ServiceState.class,int.class);
			
			Class<?> clazz = Class.forName("com.htc.service.HtcTelephonyManager");
			int mainPhoneType = (Integer)clazz.getMethod("getDefMainPhoneType").invoke(null);
			int subPhoneType = (Integer)clazz.getMethod("getDefSubPhoneType").invoke(null);
		
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			Method methodSubExt = TelephonyManager.class.getMethod("getIccState",int.class);
				
			int simState = (Integer)methodSubExt.invoke(tm, mainPhoneType);
			simState = (Integer)methodSubExt.invoke(tm, subPhoneType);
			
			currentSimType = simTypeHtc;
			
			return simTypeHtc;
		} catch (Exception e) {
		}
		
		// Both per-slot services must exist as TelephonyManager. A null or differently typed
		// service throws, and the probe falls through.
		try {
			TelephonyManager tm0 = (TelephonyManager)context.getSystemService("phone0");
			TelephonyManager tm1 = (TelephonyManager)context.getSystemService("phone1");
			
			int simState = tm0.getSimState();
			simState = tm1.getSimState();
			
			currentSimType = simTypeDualPhone;
			return simTypeDualPhone;
		} catch (Exception e) {
		}
		
		try {
			Class<?> clazz = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
				
			Method getDefaultMethod = clazz.getMethod("getDefault");
			Object cpTelMgr = getDefaultMethod.invoke(null);
			
			Method getDualSimState = clazz.getMethod("getDualSimState",int.class);
			
			int simState = (Integer)getDualSimState.invoke(cpTelMgr, 1);
			simState = (Integer)getDualSimState.invoke(cpTelMgr, 2);

			currentSimType = simTypeCp;
			return simTypeCp;
		} catch (Exception e) {
		}
		
		try {
			Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
			Method getDefaultMethod = clazz.getMethod("getDefault");
			Object teleMgrObj = getDefaultMethod.invoke(null);
			Method listenMethod = teleMgrObj.getClass().getMethod("listen", PhoneStateListener.class,int.class,int.class);
			
			Method getSimStateMethod = teleMgrObj.getClass().getMethod("getSimState", int.class);
			int simState = (Integer)getSimStateMethod.invoke(teleMgrObj, 0);
			simState = (Integer)getSimStateMethod.invoke(teleMgrObj, 1);
			
			currentSimType = simTypeMtk;
			return simTypeMtk;
		} catch (Exception e) {
		}

		// Reached when every probe failed. It returns simTypeUnknown unless an earlier run stored
		// another type.
		return currentSimType;
	}

	/**
	 * Index i selects the slot, with 0 for the first. Each branch mirrors the probe that chose the
	 * type, and any branch whose reflection fails without its own return ends at SIM_STATE_ABSENT.
	 */
	public static int getSimState(Context context, int i) {
		int simType = getSimType(context);
		
		if(simType == simTypeDualSdk21 || simType == simTypeSingleSdk21)
		{
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
				try
				{
					// The long overload is tried first, and the int one only on
					// NoSuchMethodException. Other reflection errors go straight to
					// SIM_STATE_ABSENT.
					Method simStateMethod = TelephonyManager.class.getMethod("getSimState",long.class);
					return (Integer)simStateMethod.invoke(tm, (long)i);
				}
				catch (NoSuchMethodException e)
				{
					Method simStateMethod = TelephonyManager.class.getMethod("getSimState",int.class);
					return (Integer)simStateMethod.invoke(tm, i);
				}
			} catch (Exception e) {
			}
			
			return TelephonyManager.SIM_STATE_ABSENT;
		}
		else if(simType == simTypeMiui)
		{
			try {
				Class<?> clazz = Class.forName("miui.telephony.TelephonyManagerFactory");
				Method getDefaultMethod = clazz.getMethod("getDefault",int.class);
				Object xTelephonyManager = getDefaultMethod.invoke(null, 0);
				
				Method getSimState = xTelephonyManager.getClass().getMethod("getSimState");
				int simState = (Integer)getSimState.invoke(xTelephonyManager, i);
				return simState;
			} catch (Throwable e1) {
			}
		}
		else if(simType == simTypeDs)
		{
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
	        	Method simStateMethodDs = tm.getClass().getMethod("getSimStateDs",int.class);
	        	int simDsState = (Integer)simStateMethodDs.invoke(tm, i);
	        	return simDsState;
			} catch (Exception e) {
			}
			
			return TelephonyManager.SIM_STATE_ABSENT;
		}
		else if(simType == simTypeDefault || simType == simTypeTwoSim)
		{
			int simDsState = TelephonyManager.SIM_STATE_ABSENT;
			
			try
			{
				Object tm = null;
				
				// Any nonzero index reads the second service, so i 1 and i 5 give the same answer.
				// A missing service throws, and the method returns SIM_STATE_ABSENT.
				if(i == 0)
				{
					tm = context.getSystemService("phone");
				}
				else
				{
					tm = context.getSystemService("phone2");
				}
				
				simDsState = (Integer)tm.getClass().getMethod("getSimState").invoke(tm);
			}
			catch(Exception e)
			{
			}
			
			return simDsState;
		}
		else if(simType == simTypeMsim)
		{
			try {
				Object msimObject = context.getSystemService("phone_msim");
				Method simStateMethod = msimObject
						.getClass().getMethod("getSimState", int.class);
				return (Integer)simStateMethod.invoke(msimObject, i);
			}
			catch (Exception e)
			{
			}
		}
		else if(simType == simTypeGemini)
		{
			try {
				Object tm = context.getSystemService("phone");
				Method methodSubExt;
				
				try
				{
					methodSubExt = tm.getClass().getMethod("getSimStateGemini",int.class);
					return (Integer)methodSubExt.invoke(tm, i);
				}
				catch (NoSuchMethodException e)
				{
					ITelephony iTelephony = ITelephony.Stub.asInterface(PhoneCallHelper.getServiceBinder("phone"));
					return (Integer) iTelephony.getClass().getMethod("getSimState", int.class).invoke(iTelephony, i);
				}
			} catch (Throwable e1) {
			}
		}
		else if(simType == simTypeHtc)
		{
			try {
				Class<?> clazz = Class.forName("com.htc.service.HtcTelephonyManager");
				int mainPhoneType = (Integer)clazz.getMethod("getDefMainPhoneType").invoke(null);
				int subPhoneType = (Integer)clazz.getMethod("getDefSubPhoneType").invoke(null);
			
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				Method methodSubExt = TelephonyManager.class.getMethod("getIccState",int.class);
			
				// Index 0 reads the ICC state for the main phone type, and any other index reads
				// it for the sub phone type.
				if(i == 0)
				{
					return (Integer)methodSubExt.invoke(tm, mainPhoneType);
				}
				else
				{
					return (Integer)methodSubExt.invoke(tm, subPhoneType);
				}
			} catch (Exception e) {
			}
		}
		else if(simType == simTypeDualPhone)
		{
			try
			{
				Object tm = null;
				
				// As in the simTypeDefault branch, any nonzero index reads the second per-slot
				// service.
				if(i == 0)
				{
					tm = context.getSystemService("phone0");
				}
				else
				{
					tm = context.getSystemService("phone1");
				}
				
				return (Integer)tm.getClass().getMethod("getSimState").invoke(tm);
			}
			catch(Exception e)
			{
			}
		}
		else if(simType == simTypeCp)
		{
			try {
				Class<?> clazz = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
				
				Method getDefaultMethod = clazz.getMethod("getDefault");
				Object cpTelMgr = getDefaultMethod.invoke(null);
				
				Method getDualSimState = clazz.getMethod("getDualSimState",int.class);
				
				// Slots here are 1-based, as in getSimInfo, so i is shifted by one.
				int simState = (Integer)getDualSimState.invoke(cpTelMgr, i + 1);
				return simState;
			} catch (Exception e) {
			}
		}
		else if(simType == simTypeMtk)
		{
			try {
				Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				
				Method getDefaultMethod = clazz.getMethod("getDefault");
				Object teleMgrObj = getDefaultMethod.invoke(null);
				
				Method getSimStateMethod = clazz.getMethod("getSimState", int.class);
				int simState = (Integer)getSimStateMethod.invoke(teleMgrObj, i);
				return simState;
			} catch (Exception e) {
			}
		}

		return TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * Detects the type lazily on first use. Every detectSimType result is stored here, including
	 * simTypeTwoSim, which detectSimType returns without storing itself.
	 */
	public static int getSimType(Context context)
	{
		if(!simStateResolved)
		{
			currentSimType = detectSimType(context);
		}
		
		return currentSimType;
	}
}
