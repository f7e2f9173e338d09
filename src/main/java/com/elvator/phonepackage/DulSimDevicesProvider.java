/*
 * Classifies how the phone handles two SIM cards as an integer code and keeps that code in a
 * static map keyed by the device signature. A static table seeds codes for listed signatures. For
 * any other signature, onCreate probes at runtime: by reflection, through service binders, and
 * through settings tables. Other components read the result through isKnownDevice and
 * getDeviceSimType, or through the provider's update method. What they see depends on whether
 * onCreate's probing, which can be delayed by retries, has already stored a code.
 */
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvator.common.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DulSimDevicesProvider extends ContentProvider
{
	/**
	 * Built in the static block; update uses its match codes 1 and 2, and any other URI yields
	 * NO_MATCH.
	 */
	private static UriMatcher uriMatcher = null;
	
	/**
	 * Succeeds only when the siminfo telephony URI answers a query with a non-null cursor; it then
	 * stores code 4 for this device and returns true. A null cursor or any exception leaves the
	 * map unchanged and returns false, so the caller falls back to getSimSettingMode.
	 */
	final boolean probeSimInfo()
	{
		String deviceId = DeviceInfo.getDeviceSignature();
		
		try
		{
			Cursor cursor = getContext().getContentResolver().query(Uri.parse("content://telephony/siminfo"), null, null, null, null);
			if(cursor != null) {
				cursor.close();
				deviceSimTypes.put(deviceId, 4);
				return true;
			}
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * Scans the system settings table and then the secure table, reading column 1 of each row as a
	 * key name. The first voice_call_sim_setting or CURRENT_NETWORK key returns at once, with 1 or
	 * 5; the finally blocks still close the cursor on those early returns. If neither key appears
	 * in either table, the result is 2 when both multi_sim keys were seen, and 0 otherwise.
	 */
	final int getSimSettingMode()
	{
		String promptMultiSim = null;
		String promptDul = null;
		
		Cursor cursor = null;
		try {
			// A failed query is only logged, so a denied system table still lets the secure table
			// be scanned.
			cursor = getContext().getContentResolver().query(Settings.System.CONTENT_URI, null, null, null, null);
			if(cursor != null) {
			    if(cursor.getCount() > 0) {
    			    cursor.moveToFirst();
    			    do {
    			        String key = cursor.getString(1) ;
    
    			        if("voice_call_sim_setting".equals(key)) {
    			            return 1;
    			        } else if("CURRENT_NETWORK".equals(key)) {
    			            return 5;
    			        } else if("multi_sim_voice_prompt".equals(key)) {
    			            promptMultiSim = key;
    			        } else if("multi_sim_voice_call".equals(key)) {
    			            promptDul = key;
    			        }
    			    } while (cursor.moveToNext());
			    }
			}
		} catch(Exception ex) {
            Log.d("Util_", "sorry, i need root permission!!!");
		} finally {
		    if(cursor != null) {
		        cursor.close();
		        cursor = null;
		    }
		}

        try {
            cursor = getContext().getContentResolver().query(Uri.parse("content://settings/secure"), null, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String key = cursor.getString(1) ;
                    
                    // In the secure table this key gives 1 only when the reflective slot lookup
                    // succeeds, and 0 otherwise, which ends the scan without checking the
                    // multi_sim keys.
                    if("voice_call_sim_setting".equals(key)) {
                        if(hasSimInfoSlot()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else if("CURRENT_NETWORK".equals(key)) {
                        return 5;
                    } else if("multi_sim_voice_prompt".equals(key)) {
                        promptMultiSim = key;
                    } else if("multi_sim_voice_call".equals(key)) {
                        promptDul = key;
                    }
                } while (cursor.moveToNext());
            }
        } catch(Exception ex) {
            Log.d("Util_", "sorry, i need root permission!!!");
        } finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
            
        // The two keys may come from different tables; for example, multi_sim_voice_prompt seen in
        // the system table and multi_sim_voice_call seen in the secure table still give 2.
        if(promptMultiSim != null && promptDul != null) {
            return 2;
        } else {
            return 0;
        }
	}
	
	/**
	 * Returns true only if the nested SIMInfo class loads, getSIMInfoBySlot(context, 1) can be
	 * invoked with the class object as receiver, and mSimId can be read from its result. Any
	 * missing class, method or field, or any exception thrown while calling, gives false.
	 */
	private boolean hasSimInfoSlot() {
        try {
        	Class<?> cls = Class.forName("android.provider.Telephony$SIMInfo");
        	Method method = cls.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
            Object simInfo = method.invoke(cls, getContext(), 1);
            
            Field field = cls.getDeclaredField("mSimId");
            field.get(simInfo);
            
            return true;
        } catch (Exception e) {

        }

        return false;
    }
	
	/** 通过反射检测HTC双卡接口是否存在 */
	private static boolean isHtcDualSim()
	{
		// 排除htc sensation xe with beats audio z715e.
		if(DeviceInfo.getDeviceSignature().equals("HTC_HTC Sensation XE with Beats Audio Z715e_htc_pyramid")) return false;
		
		// Both phone-type getters must be invocable with no receiver, and SmsManager must expose
		// the seven-argument multipart send method; any lookup or call failure throws and yields
		// false.
		try {
			Class<?> cls = Class.forName("com.htc.service.HtcTelephonyManager");
			cls.getMethod("getMainPhoneType").invoke(null);
			cls.getMethod("getSubPhoneType").invoke(null);
	        SmsManager sm = SmsManager.getDefault();
	        sm.getClass().getMethod("sendMultipartTextMessageExt", String.class, String.class,
                    ArrayList.class, ArrayList.class, ArrayList.class,
                    Bundle.class, int.class);
            
            return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Index 0 returns the default main phone type, and any other index returns the default sub
	 * type. Both getters are called first, so if either one fails the result stays -1.
	 */
	public static int getHtcPhoneType(int index)
	{
		int type = -1;
		try {
			Class<?> cls = Class.forName("com.htc.service.HtcTelephonyManager");
			int mainType = (Integer) cls.getMethod("getDefMainPhoneType").invoke(null);
			type = (Integer) cls.getMethod("getDefSubPhoneType").invoke(null);
			if(index == 0 ) {
				type = mainType;
			}
		} catch (Exception e) {
		} 
		
		return type;
	}
	
	/**
	 * A shared, unsynchronized map. It is written by the static block, onCreate, the retry handler
	 * and probeSimInfo, and read by the static accessors and by update. The codes run from 1 to
	 * 10, and a later put for the same signature overwrites an earlier one.
	 */
	static Map<String, Integer> deviceSimTypes = new HashMap<String, Integer>();
	
	static
	{
		deviceSimTypes.put("lenovo_Lenovo A750_lenovo75_cu_gb", 1);
		deviceSimTypes.put("lenovo_Lenovo A750_lenovo75_cu_ics", 1);
		deviceSimTypes.put("Yusun_W708&W706_huaqin73cu_gb", 1);
		deviceSimTypes.put("LENOVO_Lenovo S880_s880", 1);
		deviceSimTypes.put("LENOVO_Lenovo P700i_P700i", 1);
		deviceSimTypes.put("LENOVO_Lenovo A789_A789", 1);
		deviceSimTypes.put("alps_XT7SH-D_sanstar77_jb", 1);
		
		deviceSimTypes.put("GiONEE_GiONEE GN600_by05", 4);
		deviceSimTypes.put("HUAWEI_HUAWEI G610-T00_G610-T00", 4);
		deviceSimTypes.put("ZTE_ZTE V967S_P188F07", 4);
		deviceSimTypes.put("LENOVO_Lenovo A820_A820", 4);
		deviceSimTypes.put("HUAWEI_HUAWEI G610-U00_G610-U00", 4);
		deviceSimTypes.put("LENOVO_Lenovo S720i_S720i", 4);
		deviceSimTypes.put("LENOVO_Lenovo A820t_A820t", 4);
		deviceSimTypes.put("Lenovo_Lenovo A670t_A670t", 4);
		deviceSimTypes.put("HUAWEI_HUAWEI G700-T00_G700-T00", 4);
		deviceSimTypes.put("LENOVO_Lenovo P770_P770", 4);
		deviceSimTypes.put("HUAWEI_HUAWEI G700-U00_G700-U00", 4);
		deviceSimTypes.put("LENOVO_Lenovo P780_P780", 4);
		deviceSimTypes.put("HUAWEI_Y511-U00_Y511-U00", 4);	
		deviceSimTypes.put("HUAWEI_HUAWEI Y511-T00_Y511-T00", 4);
		deviceSimTypes.put("Xiaomi_2013023_2013023", 4);
		deviceSimTypes.put("GiONEE_W800_GiONEE", 4);		
		deviceSimTypes.put("OPSSON_OPSSON IVO6655_OPSSON", 4);
		deviceSimTypes.put("HUAWEI_HUAWEI G610-T11_G610-T11", 4);
		
		deviceSimTypes.put("LENOVO_Lenovo A586_sicily", 2);
		deviceSimTypes.put("LENOVO_Lenovo S850e_sichuan", 2);
		deviceSimTypes.put("Pioneer_Pioneer E70w_E70w", 2);
		deviceSimTypes.put("samsung_U W2014_U W2014", 2);
		
		deviceSimTypes.put("HUAWEI_HUAWEI C8825D_C8825D", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI C8813D_C8813D", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI C8813DQ_C8813DQ", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI C8950D_C8950D", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI Y300C_Y300C", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI A199_A199", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI G520-0000_G520-0000", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI Y300-0000_Y300-0000", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI G610-C00_G610-C00", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI P6-C00_P6-C00", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI U8825D_U8825D", 3);

		deviceSimTypes.put("samsung_U2013_U2013", 3);
		deviceSimTypes.put("samsung_SCH-W2013_SCH-W2013", 3);
		deviceSimTypes.put("samsung_GT-S7572_kylepluszc", 3);
		deviceSimTypes.put("samsung_GT-I8262D_aruba3gzc", 3);
		deviceSimTypes.put("samsung_GT-I8552_delos3gzc", 3);
		deviceSimTypes.put("samsung_GT-I8558_delos3gzm", 3);
		deviceSimTypes.put("HUAWEI_HUAWEI Y320-T00_Y320-T00", 3);
		deviceSimTypes.put("CP7728", 3);
		
		deviceSimTypes.put("YuLong_Coolpad 8297-C00_Coolpad8297-C00", 8);
		deviceSimTypes.put("YuLong_Coolpad 5951_Coolpad5951", 8);
		deviceSimTypes.put("Coolpad_Coolpad 7236_msm8610_w7_cp7236", 8);
		deviceSimTypes.put("Coolpad_Coolpad 5311_msm8610_s3_cp5311_c_renwoxing", 8);
		
		deviceSimTypes.put("innos_smartphone_innos i6_msm8625_i6",3);
		
		deviceSimTypes.put("samsung_SM-W2014_samsung", 3);
		deviceSimTypes.put("samsung_SM-N9009_h3gduosctc", 5);
		deviceSimTypes.put("samsung_SCH-I869_delos3gduosctc", 5);
		deviceSimTypes.put("samsung_SCH-P729_melius3gduosctc", 5);
		deviceSimTypes.put("samsung_GT-I9502_ja3gchnduoszn", 5);
		
		deviceSimTypes.put("HTC_HTC T328w_htc_primods", 6);
		deviceSimTypes.put("HTC_HTC T328d_htc_primodd", 6);
		deviceSimTypes.put("HTC_HTC 802t_htccn_chs_cmcc", 6);
		
		// 联想A390t
		deviceSimTypes.put("LENOVO_Lenovo A390t_A390t", 7); 		
		
		deviceSimTypes.put("Xiaomi_2014812_2014812", 3);
		
		deviceSimTypes.put("GiONEE_W900S_W900S", 9);
		deviceSimTypes.put("GiONEE_W909_W909", 9);
		
		deviceSimTypes.put("alps_HT-F8_full_nx35asm", 10);
		deviceSimTypes.put("alps_MY-2016_MY-2016", 10);
		deviceSimTypes.put("alps_DM-2016_DM-2016", 10);
		deviceSimTypes.put("NOAIN_NOAIN X7-C_NOAIN_X7-C", 10);
		deviceSimTypes.put("N11_N11_N11", 10);
		deviceSimTypes.put("alps_HT-F8_HT-F8", 10);
		deviceSimTypes.put("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc", 10);
		
		deviceSimTypes.put("ElvaTor_DM2017_msm8909", 10);
		deviceSimTypes.put("ElvaTor_DM2018_msm8909", 10);
		
		// Matcher setup runs after the table is seeded; a URI on this authority with any other
		// path falls through to update's default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.elvator.phonepackage", "dulsimdevices", 1);
		uriMatcher.addURI("com.elvator.phonepackage", "cardnumber", 2);
	}
	
	/**
	 * True once a code is stored, whether from the seeded table or from runtime probing.
	 */
	public static boolean isKnownDevice()
	{
		String deviceId = DeviceInfo.getDeviceSignature();
		return (deviceSimTypes.get(deviceId) != null);
	}
	
	/**
	 * Returns 0 when no code has been stored yet or probing found nothing.
	 */
	public static int getDeviceSimType()
	{
		String deviceId = DeviceInfo.getDeviceSignature();
		Integer simType = deviceSimTypes.get(deviceId);
		return simType != null ? (int) simType : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Probing runs only for signatures missing from the table, and onCreate always returns true,
	 * whatever the probing outcome.
	 */
	@Override
	public boolean onCreate() {
		String deviceId = DeviceInfo.getDeviceSignature();
		if(!deviceSimTypes.containsKey(deviceId)) {
			// 特别处理
			if (Build.VERSION.SDK_INT >= 21)
			{
				try {
					Context ctx = getContext();
					TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
					Method getPhoneCount  = tm.getClass().getMethod("getPhoneCount");
					int count = (Integer) getPhoneCount.invoke(tm);
					if(count == 2) {
						deviceSimTypes.put(deviceId, 3);
					}
				} catch (Exception e) {
					// nothing now
				}
			} else if(deviceId.startsWith("HTC")==true && isHtcDualSim()) {
				deviceSimTypes.put(deviceId, 6);
			} else {
				final Context ctx = getContext();
				// The first message fires at once. Each time detectSimType still reports unknown,
				// count rises and the check is retried 2000 ms later. For example, five unknown
				// results bring count to 5, so the sixth message goes ahead anyway, about 10
				// seconds after start.
				new Handler() {
					
					int count = 0;
					
					@Override
					public void handleMessage(Message msg) {					
						if(PhoneSimManager.detectSimType(ctx) != PhoneSimManager.simTypeUnknown || count >= 5) {
							IBinder ibsms0 = PhoneCallHelper.getServiceBinder("isms0");
					        IBinder ibsms1 = PhoneCallHelper.getServiceBinder("isms1");
        					
        					// When both isms0 and isms1 binders exist, code 7 is stored and the
        					// other checks are skipped.
        					if(ibsms0 != null && ibsms1 != null) {
        						deviceSimTypes.put(deviceId, 7);
        					} else {
				    			IBinder ibsms2 = PhoneCallHelper.getServiceBinder("isms2");
	        					IBinder ibsmsSim = PhoneCallHelper.getServiceBinder("isms_msim");
	        					IBinder ibphone1 = PhoneCallHelper.getServiceBinder("phone.1");
	        					
	        					int simType = PhoneSimManager.getSimType(ctx);
	        					
	        					// Needs the isms_msim binder, an msim SIM type and one of two
	        					// signature prefixes together; these are checked before the
	        					// broader isms2 or isms_msim branch below, which would otherwise
	        					// catch this device.
	        					if(ibsmsSim != null && simType == PhoneSimManager.simTypeMsim && 
	        							(deviceId.startsWith("YuLong_Coolpad") || deviceId.startsWith("Coolpad_Coolpad")) ) {
	        						deviceSimTypes.put(deviceId, 8);
	        					} else if (ibsms2 != null || ibsmsSim != null) {
		        					// If probeSimInfo fails, the settings scan decides the code; a
		        					// result of 0 is replaced with 3, so this branch always ends
		        					// with some code stored.
		        					if(!probeSimInfo()) {
		        						// probe setting mode
		        						int settingMode = getSimSettingMode();
		        						if(settingMode != 0) {
		        							deviceSimTypes.put(deviceId, settingMode);
		        						} else {
		        							deviceSimTypes.put(deviceId, 3);
		        						}
		        					}        					
		        				} else if(simType == PhoneSimManager.simTypeCp) {
		        					deviceSimTypes.put(deviceId, 8);
		        				} else if(simType == PhoneSimManager.simTypeMiui || ibphone1 != null) {
		                    		deviceSimTypes.put(deviceId, 3);
		        				}
        					}
						} else {
							count ++;
							sendEmptyMessageDelayed(1, 2000);
						}
					}					
				}.sendEmptyMessage(1);
				
			}
		}
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The return value carries the answer, not a row count. The dulsimdevices path gives 0
		// when a code is known and 1 when it is not; the cardnumber path gives the active SIM
		// count; any other URI gives 1.
		int matchCode = uriMatcher.match(uri);
		switch (matchCode) {
		case 1:
		{
			String deviceId = DeviceInfo.getDeviceSignature();
			return (deviceSimTypes.get(deviceId) != null)? 0 : 1;
		}
		case 2:
			return PhoneCallHelper.getActiveSimCount(getContext());
			
		default:
			break;
		}
		return 1;
	}

}
