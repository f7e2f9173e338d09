package com.elvator.settings.contactmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.HeadingItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择界面，实现三种功能：<br>
 * 1. 直接输入电话号码；<br>
 * 2. 通过号码、联系人姓名或姓名汉语拼音首字母查询联系人；<br>
 * 3. 查看联系人列表选择电话号码。<br>
 * 选定号码后再选择SIM卡。
 */
public class ContactSelector extends CommonListActivity {
    /**
     * Looks up SubscriptionManager by reflection. Returns -1 when the slot has no active SIM or
     * any step fails.
     */
    private static int getSubscriptionId(Context context, int slotId) {
        int subId = -1;
        try {
            Class<?> mSubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            Object sub = mSubscriptionManager.getMethod("from",Context.class).invoke(null,context);
            Object sb = mSubscriptionManager.getMethod("getActiveSubscriptionInfoForSimSlotIndex",int.class).invoke(sub,slotId);
            subId = (Integer) sb.getClass().getMethod("getSubscriptionId").invoke(sb);
        } catch (Throwable e) {
        }
        return subId;
    }
    
    /**
     * Returns "" when there is no subscription or the name cannot be resolved. A name with "中国"
     * and no comma is returned unchanged; other names fall back to the IMSI prefix.
     */
    static String getOperatorName(final Context context, final int slotId) {
    	final int subId = getSubscriptionId(context, slotId);
    	String name = "";
    	if (subId != -1) {
    		try {  
    			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
    			Class<?> clazz  = telephonyManager.getClass();  
    			Method method = clazz.getMethod("getNetworkOperatorName",int.class);  
    			name = (String) method.invoke(telephonyManager, subId);  
    			// The English network name is replaced by its Chinese form.
    			if (name != null && name.equals("China Telecom")) {
    				name = "中国电信";
    			} else if (name != null && name.contains("中国") && !name.contains(",")) {
    				return name;
    			} else {
    				// 运营商名称不可用时根据IMSI前缀判断
    				Method subscriberId = clazz.getMethod("getSubscriberId", int.class);  
    				String imsi = (String) subscriberId.invoke(telephonyManager, subId);  
    				if (imsi != null) {
    					// An unmatched prefix gives an empty name, so the SIM entry reads only
    					// "卡一" or "卡二".
    					if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
    						name = "中国移动";
    					} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
    						name = "中国联通";
    					} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
    						name = "中国电信";
    					} else {
    						name = "";
    					}
    				} else {
    					name = "";
    				}
    			}
    		} catch (Exception e) {  
    			e.printStackTrace();  
    			name = "";
    		}  
    	}
    	return name;
    }
    
    /**
     * queryContacts reads by index, so the order is fixed: 0 is the display name, 1 the number.
     */
    static final String[] PROJECTION = new String[] {
        ContactsContract.Contacts.DISPLAY_NAME,
        Phone.NUMBER
    };

    String shortCutKey;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        Intent intent = getIntent();
        shortCutKey = intent.getStringExtra("key_short_cut_save");
        
        openForm(new ContactSelector$1(this, this));
    }

    /**
     * A null or empty key lists every contact with a number; otherwise the phone filter URI
     * matches the key. There is one row per number, sorted by display name.
     */
    static void queryContacts(ContactSelector selector, String searchKey) {
        final ContentResolver cr = selector.getContentResolver();
        final String WHERE = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
        Uri uri = Phone.CONTENT_URI;
        boolean queryEnabled = !TextUtils.isEmpty(searchKey);
        if (queryEnabled) {
            uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(searchKey));
        }

        Cursor cursor = cr.query(uri, PROJECTION, WHERE, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // When nothing matches, no list opens; only a message is logged.
        if (cursor.getCount() > 0) {
            List<ListItem> playListView = new ArrayList<ListItem>();
            while (cursor.moveToNext()) {
                String label = cursor.getString(0);
                String content = cursor.getString(1);
                // A row without a name holds just the number; ContactSelector$2 tells these apart
                // by an empty description.
                if (TextUtils.isEmpty(label)) {
                    playListView.add(new HeadingItem(content));
                } else {
                    playListView.add(new HeadingItem(label, content));
                }
            }
            selector.openForm(new ContactSelector$2(selector, selector, playListView));
        }
        else {
            AppConfig.log(queryEnabled ? "找不到相关联系人" : "您的手机没有联系人");
        }
        cursor.close(); // 关闭查询
    }

    static void openSimSelection(ContactSelector selector, String name, String number) {
        selector.openForm(new ContactSelector$3(selector, selector, name, number));
    }
}
