/*
 * Handles contacts on a single SIM, after first learning how this device's contacts database links
 * raw contacts to ADN entries. That learning runs once per process and is afterwards restored from
 * SharedPreferences. Detection compares the first ADN row with phone contacts of the same name and
 * number, which finds the account and the column holding the SIM index. It then builds one
 * instance that holds this layout. insertContact and getSlotIndex use the layout to write or read
 * the link, while update and delete work directly on the ADN provider.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceInfo;

public final class SingleSimContactOperate {
	
	private static final Uri adnUri = Uri.parse("content://icc/adn");
	private static SingleSimContactOperate instance = null;
	/**
	 * Shared detection progress. Every constructor sets DETECTED, and isSimReady runs detection
	 * only while the value is NOT_CHECKED.
	 */
	private static int state = SimDetectState.NOT_CHECKED;
	private static boolean supported = false;

	private String accountName = null;
	private String accountType = null;
	private String indexColumn = null;
	private String indexType = null;
	private boolean indicatePhoneOrSim = false;
	private String[] projection = null;
	
	/**
	 * Set only by the two-argument constructor. That layout has no index column, so indexColumn
	 * and indexType stay null.
	 */
	private boolean huaweiMode = false;
	
	private SingleSimContactOperate(String accountName, String accountType) {
		state = SimDetectState.DETECTED;
		this.accountName = accountName;
		this.accountType = accountType;
		huaweiMode = true;
		this.projection = new String[] {
				Phone._ID, Phone.CONTACT_ID,
		   	    Phone.DISPLAY_NAME, Phone.STARRED,
		   	    Phone.TIMES_CONTACTED, Phone.CONTACT_PRESENCE,
		   	    Phone.PHOTO_ID, Phone.LOOKUP_KEY, Phone.NUMBER,
		   	    RawContacts.ACCOUNT_NAME,
		   	    RawContacts.ACCOUNT_TYPE
		};
	}
	
	private SingleSimContactOperate(String accountName, String accountType, String indexColumn,
			String indexType, boolean indicatePhoneOrSim) {
		state = SimDetectState.DETECTED;
		this.accountName = accountName;
		this.accountType = accountType;
		this.indexColumn = indexColumn;
		this.indexType = indexType;
		this.indicatePhoneOrSim = indicatePhoneOrSim;
		this.projection = new String[] {
			    Phone._ID, Phone.CONTACT_ID,
		   	    Phone.DISPLAY_NAME, Phone.STARRED,
		   	    Phone.TIMES_CONTACTED, Phone.CONTACT_PRESENCE,
		   	    Phone.PHOTO_ID, Phone.LOOKUP_KEY, Phone.NUMBER,
		   	    this.indexColumn
		};
	}
	/**
	 * Returns the cached instance or null. Detection runs only while no instance exists and state
	 * is NOT_CHECKED. A null result after UNSUPPORTED, SIM_EMPTY or UNDETECTED is therefore final
	 * for the process. A SIM that was not ready leaves NOT_CHECKED, so a later call tries again.
	 */
	public static final SingleSimContactOperate isSimReady(Context context) {
		if (instance == null) {
			if (state == SimDetectState.NOT_CHECKED) {
				instance = detectSimContactOperate(context);
			}
		}
		return instance;
	}
	
	public static int deleteContact(Context context, String oldName, String oldNumber)
	{
		return SimContactUtil.deleteContact(context, adnUri, oldName, oldNumber);
	}

    private static final SingleSimContactOperate detectSimContactOperate(Context context) {
    	
    	SingleSimContactOperate sco = null;
		String indicate_phone_or_sim_contact = "indicate_phone_or_sim_contact";
		
		// When supported is false, detection ends here with UNSUPPORTED and returns null.
		if (!supported) state = SimDetectState.UNSUPPORTED;
		else {
			System.currentTimeMillis();

			if ("ZTE_ZTE STAR_P898S10".equals(DeviceInfo.getDeviceSignature())) {
				state = SimDetectState.UNSUPPORTED;
				return null;
			}

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			int simState = tm.getSimState();
			
			if (simState == TelephonyManager.SIM_STATE_READY) {
				SharedPreferences sp = context.getSharedPreferences("SingleSimContactOperate", Context.MODE_PRIVATE);
				// A previous run saved the layout, so it is rebuilt from preferences without
				// querying the providers.
				if (sp.getBoolean("checked", false)) {
					if (sp.getBoolean("isHuaweiMode", false)) {
						String result_0 = sp.getString("account_name", "");
						String col = sp.getString("account_type", "");
						sco = new SingleSimContactOperate(result_0, col);
					}
					else
					{
						String result_0 = sp.getString("account_name", "");
						String col = sp.getString("account_type", "");
						String key = sp.getString("indexinsim_key", "");
						String type = sp.getString("indexinsim", "");
						boolean isIndicate = sp.getBoolean(indicate_phone_or_sim_contact, false);
						sco = new SingleSimContactOperate(result_0,
								col,
								key,
								type,
								isIndicate);
					}
				} else {
					ContentResolver cr = context.getContentResolver();
					Cursor c = cr.query(adnUri, null, null, null, null);
					
					if (c != null) {
						// An empty SIM gives nothing to compare against, so a sample entry is
						// written. This run still returns null, and state SIM_EMPTY prevents
						// another attempt in this process.
						if (c.getCount() <= 0) {
							// Empty SIM: write a sample entry
							state = SimDetectState.SIM_EMPTY;
							ContentValues values = new ContentValues();
							values.put("tag","示例联系人");
							values.put("number", "4000000000");
							cr.insert(adnUri, values);
						} else {
							// The first of these columns present in the ADN cursor holds the SIM
							// index, and its name is saved as indexType. For example, a provider
							// exposing srecid and _id but neither adn_index nor index picks
							// srecid.
							String[] indexstring = new String[] {"adn_index", "srecid", "index", "_id"};
							int column = -1;
							String indexa = null;
							for (int i = 0; i < indexstring.length; ++i) {
								column = c.getColumnIndex(indexstring[i]);
								if (column != -1) {
									indexa = indexstring[i];
									break;
								}
							}
							if (column != -1) {
								c.moveToFirst();
								int ncName = c.getColumnIndex("name");
								int ncNumber = c.getColumnIndex("number");
								String idx = null;
								idx = c.getString(column);
								String name = c.getString(ncName);
								String number = c.getString(ncNumber);
								// Phone contacts whose display name and number equal the first SIM
								// row are the candidates for the raw contact created for that row.
								Cursor cus = cr.query(Phone.CONTENT_URI, null,
										"display_name=? and data1=?",
										new String[] {name, number},
										null);
								String[] theIndex = new String[] {"index_in_sim", "sourceid"};
								
								if (cus.getCount() > 0) {
									boolean isFirstTime = true;
									while (cus.moveToNext()) {
										if (isFirstTime) {
											isFirstTime = false;
											String accountName = cus.getString(cus.getColumnIndex(RawContacts.ACCOUNT_NAME));
											String accountType = cus.getString(cus.getColumnIndex(RawContacts.ACCOUNT_TYPE));
											// Only the first candidate is checked against these
											// account pairs. On a match, the fixed SIM pair is
											// saved to preferences, while the returned instance
											// keeps the matched row's own account.
											if (("com.android.huawei.phone".equals(accountType) && "Phone".equals(accountName))
													|| ("com.android.huawei.sim".equals(accountType) && "SIM".equals(accountName))) {
												sp.edit().putBoolean("checked", true)
													.putBoolean("isHuaweiMode", true)
													.putString("account_name", "SIM")
													.putString("account_type", "com.android.huawei.sim")
													.commit();
												cus.close();
												c.close();
												return new SingleSimContactOperate(accountName, accountType);
											}
										}
										// Each candidate's index_in_sim, then its sourceid, is
										// compared as a string with the SIM index. When the SIM
										// index came from _id, values differing by at most 1 also
										// match, for example 5 and 6.
										for (int i = 0; i < theIndex.length; ++ i) {
											int indexColumn = cus.getColumnIndex(theIndex[i]);
											if (indexColumn != -1) {
												String currentIdx = cus.getString(indexColumn);
												boolean thisIsTheIndex = (idx.equals(currentIdx));
												if (!thisIsTheIndex) {
													if ("_id".equals(indexa)) {
														try {
															thisIsTheIndex = (Math.abs(Integer.valueOf(idx) - Integer.valueOf(currentIdx)) <= 1);
														} catch (Exception e) {
															
														}
													}
												}
												if (thisIsTheIndex) {
													String matchedName = cus.getString(cus.getColumnIndex(RawContacts.ACCOUNT_NAME));
													String matchedType = cus.getString(cus.getColumnIndex(RawContacts.ACCOUNT_TYPE));
													// Saving checked together with the account, index
													// column and index type lets later processes skip
													// detection. Whether the indicate column exists in
													// the contacts cursor decides whether inserts will
													// set it.
													SharedPreferences.Editor editor = sp.edit().putBoolean("checked", true)
														.putString("account_name", matchedName)
														.putString("account_type", matchedType)
														.putString("indexinsim_key", theIndex[i])
														.putString("indexinsim", indexa);
													boolean isIndicate = (cus.getColumnIndex("indicate_phone_or_sim_contact") != -1);
													editor.putBoolean(indicate_phone_or_sim_contact, isIndicate)
														.commit();
													cus.close();
													c.close();
													return new SingleSimContactOperate(
															matchedName,
															matchedType,
															theIndex[i],
															indexa,
															isIndicate);
												}
											}
										}
									}
								} else {
									state = SimDetectState.UNSUPPORTED;
								}
								cus.close();
							}
							c.close();
						}
					}
					// Any path that reached here without a result and without another state is
					// marked UNDETECTED, so detection is not repeated.
					if (state == SimDetectState.NOT_CHECKED) state = SimDetectState.UNDETECTED;
				}
			}
		}
		
    	return sco;
    }
    
	public final int updateContact(Context context, String oldName, String oldNumber,
			String newName, String newNumber) {
		ContentValues newValues = new ContentValues();
		newValues.put("tag", oldName);
		newValues.put("number", PhoneSimManager.normalizePhoneNumber(oldNumber));
		newValues.put("newTag", newName);
		newValues.put("newNumber", PhoneSimManager.normalizePhoneNumber(newNumber));
		// For srecid layouts, an empty srecid value is sent along with the old and new fields.
		if ("srecid".equals(this.indexType)) newValues.put("srecid", "");
		return context.getContentResolver().update(adnUri, newValues, null, null);
	}
	
	public final int getSlotIndex(Cursor c) {
		int slot;
		if (huaweiMode) {
			String accountName = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
			// In huaweiMode, a row counts as slot 1 when its account name equals the detected one,
			// otherwise -1. Other layouts return the integer stored in the detected index column.
			slot = this.accountName.equals(accountName) ? 1 : -1;
		}
		else slot = c.getInt(c.getColumnIndex(indexColumn));
		return slot;
	}

	public final Uri insertContact(Context context, String name, String number) {
		Uri result = null;
		ContentValues values = new ContentValues();
		values.put("tag", name);
		values.put("number", number);
		if ("srecid".equals(this.indexType)) values.put("srecid", "");
		Uri insertResult = context.getContentResolver().insert(adnUri, values);
		if (insertResult != null) {
			if ("srecid".equals(this.indexType)) {
				String srecid = null;
				try {
					String insertInfo = insertResult.toString();
					srecid = insertInfo.substring("content://icc/adn/".length(), insertInfo.lastIndexOf("/"));
				} catch (Exception e) {
					DeviceInfo.log("Util_", "impossible with insertResult :" + insertResult);
					return result;
				}
				ContentValues cv = new ContentValues();
				cv.put(RawContacts.ACCOUNT_NAME, this.accountName);
				cv.put(RawContacts.ACCOUNT_TYPE, this.accountType);
				if (this.indicatePhoneOrSim)
					cv.put("indicate_phone_or_sim_contact", PhoneCallHelper.getSubIdBySlot(context, 0));
				// In this branch the srecid becomes the sourceid, and the detected indexColumn is
				// not written.
				cv.put("sourceid", srecid);
				Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, cv);
				long newIndex = ContentUris.parseId(uri);
				SimContactUtil.insertNameAndNumber(context, newIndex, number, name);
				
			} else {
				long newIndex = -1;
				try {
					// Other layouts take the trailing number of the insert URI as the SIM index. A
					// URI without one returns null, although the ADN row has already been written.
					newIndex = ContentUris.parseId(insertResult);
				} catch (Exception e) {
					return result;
				}
				ContentValues cv = new ContentValues();
				cv.put(RawContacts.ACCOUNT_NAME, this.accountName);
				cv.put(RawContacts.ACCOUNT_TYPE, this.accountType);
				if (this.indicatePhoneOrSim)
					cv.put("indicate_phone_or_sim_contact", PhoneCallHelper.getSubIdBySlot(context, 0));
				// huaweiMode has no index column, so the raw contact carries only the account.
				if (!huaweiMode)
					cv.put(this.indexColumn, newIndex);
				Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, cv);
				newIndex = ContentUris.parseId(uri);
				SimContactUtil.insertNameAndNumber(context, newIndex, number, name);
			}
			result = insertResult;
		}
		return result;
	}
	
	public final String[] getProjection() {
		return projection;
	}
}
