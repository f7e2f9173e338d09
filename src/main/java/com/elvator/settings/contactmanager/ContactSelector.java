/*
 * Lets the user choose a phone number and a SIM slot, then returns them and can also store them
 * under a shortcut key. The main menu offers three paths: typing a number, searching contacts by a
 * key, or listing every contact with a number. Typing goes straight to SIM selection, while both
 * contact paths run queryContacts, which opens ContactListController on the matches.
 * SimChoiceController labels the two slots with operator names found through reflection. On a
 * choice it encodes slot, number and optional name into one string, returns it as contact_info,
 * and saves it through SpeakManager when a shortcut key was passed in.
 */
package com.elvator.settings.contactmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.action.ShortcutAction;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.shortcut.ShortcutStore;
import com.elvator.shortcut.action.BlacklistEntry;
import com.elvator.shortcut.action.ShortcutHelper;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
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
     * Finds the subscription id for a SIM slot by reflection on SubscriptionManager. Any failure,
     * including an empty slot whose info object is null, is swallowed and yields -1.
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
     * Returns a display name for a slot's operator, or an empty string when the slot has no
     * subscription or the lookup throws. The one English literal checked is replaced by a fixed
     * label, and a reported name containing 中国 without a comma is returned as is. Any other
     * reported name falls back to the IMSI prefix table below.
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
    			if (name != null && name.equals("China Telecom")) {
    				name = "中国电信";
    			} else if (name != null && name.contains("中国") && !name.contains(",")) {
    				return name;
    			} else {
    				// 运营商名称不可用时根据IMSI前缀判断
    				Method subscriberId = clazz.getMethod("getSubscriberId", int.class);  
    				// Reading the subscriber id can throw, for example without the phone-state
    				// permission; the catch below then leaves the name empty.
    				String imsi = (String) subscriberId.invoke(telephonyManager, subId);  
    				if (imsi != null) {
    					if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
    						name = "中国移动";
    					} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
    						name = "中国联通";
    					} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
    						name = "中国电信";
    					} else {
    						// An unknown prefix gives an empty name, so the slot label is only the
    						// card suffix.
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
     * The column order matters: queryContacts reads index 0 as the display name and index 1 as the
     * number.
     */
    static final String[] PROJECTION = new String[] {
        ContactsContract.Contacts.DISPLAY_NAME,
        Phone.NUMBER
    };

    /**
     * Taken from the launching intent; when non-empty, SimChoiceController also saves the chosen
     * value under it.
     */
    String shortCutKey;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        Intent intent = getIntent();
        shortCutKey = intent.getStringExtra("key_short_cut_save");
        
        openForm(new MainMenuController(this, this));
    }

    /**
     * A null or empty key lists every phone row; otherwise the phone filter URI with the encoded
     * key is used. Rows are sorted by display name, and each becomes a HeadingItem for a new
     * ContactListController form. When nothing matches, only a log line is written and the current
     * form stays open.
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
        if (cursor.getCount() > 0) {
            List<ListItem> playListView = new ArrayList<ListItem>();
            while (cursor.moveToNext()) {
                String label = cursor.getString(0);
                String content = cursor.getString(1);
                // A row without a name holds just the number; ContactListController tells these apart
                // by an empty description.
                if (TextUtils.isEmpty(label)) {
                    playListView.add(new HeadingItem(content));
                } else {
                    playListView.add(new HeadingItem(label, content));
                }
            }
            selector.openForm(new ContactListController(selector, selector, playListView));
        }
        else {
            AppConfig.log(queryEnabled ? "找不到相关联系人" : "您的手机没有联系人");
        }
        cursor.close(); // 关闭查询
    }

    static void openSimSelection(ContactSelector selector, String name, String number) {
        selector.openForm(new SimChoiceController(selector, selector, name, number));
    }

    static final class MainMenuController extends CommonListController {

        @Override
        public void onCommonItemClicked(MenuItem item) {
            // These cases match the ActionItem ids added in loadItems: 0 types a number, 1
            // searches, and 2 lists all contacts.
            switch (item.position) {
            case 0: //输入号码
            	// The typed text becomes the number with no name, so SimChoiceController encodes
            	// it without a name part.
            	TextInputDialog.show(this, "请输入指定号码", null, InputType.TYPE_CLASS_PHONE,
    					TextInputDialog.defaultRules, new TypedNumberListener(this));
    			break;
            case 1: //查询联系人
            	TextInputDialog.show(this, "请输入号码，联系人姓名或联系人姓名汉语拼音首字母",
    					null, InputType.TYPE_CLASS_TEXT,
    					TextInputDialog.defaultRules, new SearchKeyListener(this));
    			break;
    		case 2: //查看联系人
    			// A null key makes queryContacts list all contacts that have a number.
    			ContactSelector.queryContacts(selector, null);
                break;
            default:
                break;
            }
        }

        @Override
        public void loadItems(List<ListItem> items) {
            items.add(new ActionItem(0, "输入号码"));
            items.add(new ActionItem(1, "查询联系人"));
            items.add(new ActionItem(2, "查看联系人"));
        }

        @Override
        public String getTitle() {
            return "打电话号码设置界面";
        }

        MainMenuController(ContactSelector contactSelector, CommonListActivity activity) {
    		super(activity);
        	selector = contactSelector;
    	}
    
        final ContactSelector selector;
    }

    static final class TypedNumberListener implements TextResultListener {
    	@Override
    	public final void onTextResult(String result) {
    		ContactSelector.openSimSelection(outer.selector, null, result);
    	}

    	TypedNumberListener(MainMenuController controller) {
    		outer = controller;
    	}

    	final MainMenuController outer;

    }

    static final class SearchKeyListener implements TextResultListener {
    	@Override
    	public final void onTextResult(String result) {
    		ContactSelector.queryContacts(outer.selector, result);
    	}

    	SearchKeyListener(MainMenuController controller) {
    		outer = controller;
    	}

    	final MainMenuController outer;

    }

    static final class ContactListController extends CommonListController {
    	@Override
    	public final void onCommonItemClicked(MenuItem item) {
    		// An empty description marks a number-only row, whose item text is the number. Otherwise
    		// item is the name and description is the number.
    		if (TextUtils.isEmpty(item.description)) {
    			ContactSelector.openSimSelection(selector, null, item.item);
    		} else {
    			ContactSelector.openSimSelection(selector, item.item, item.description);
    		}
    	}

    	@Override
    	public final void loadItems(List<ListItem> items) {
    		items.addAll(contacts);
    	}

    	@Override
    	public final String getTitle() {
    		return "联系人列表界面";
    	}

    	ContactListController(ContactSelector contactSelector, CommonListActivity activity, List<ListItem> list) {
    		super(activity);
    		selector = contactSelector;
    		contacts = list;
    	}

    	final ContactSelector selector;
    	final List<ListItem> contacts;

    }

    static final class SimChoiceController extends CommonListController {

        @Override
        public final void onCommonItemClicked(MenuItem menuItem)
        {
            // The encoded value is slot#number, or slot#number#name when a name is known. For
            // example, slot 1, number 12345 and name A give 1#12345#A.
            int i = menuItem.position;
            StringBuilder stringBuilder = new StringBuilder();
            if(TextUtils.isEmpty(name)) {
                stringBuilder.append(i).append("#").append(number);
            } else {
                stringBuilder.append(i).append("#").append(number).append("#").append(name);
            }
            Intent intent = new Intent();
            // Without a shortcut key, only the result intent carries the value and nothing is
            // stored.
            if(!TextUtils.isEmpty(selector.shortCutKey)) {
                intent.putExtra("key_short_cut_save", selector.shortCutKey);
                if (new ShortcutStore().isEnabled()) {
        			// 新的存储策略
        			BlacklistEntry blackEntry = BlacklistEntry.valueOf(selector.shortCutKey.replace("new_", ""));
        			ShortcutHelper shortcutHelper = new ShortcutHelper(blackEntry, ShortcutAction.CALL_SOMEONE);
    				shortcutHelper.setValue(stringBuilder.toString());
        			// The helper is stored as JSON under the key derived from the entry, not under
        			// shortCutKey itself.
        			SpeakManager.getInstance().setString(ShortcutStore.keyFor(blackEntry), 
        					JSON.toJSONString(shortcutHelper, ShortcutHelper.JSON_TYPE));
        		} else {
        			// Otherwise the plain encoded string is stored directly under shortCutKey.
        			SpeakManager.getInstance().setString(selector.shortCutKey, stringBuilder.toString());
        		}
    	    }
    	 	// The value is returned with RESULT_OK whether or not it was stored.
    	 	intent.putExtra("contact_info", stringBuilder.toString());
    	    selector.setResult(Activity.RESULT_OK, intent);
    	    selector.finish();
    	}

    	@Override
    	public final void loadItems(List<ListItem> items)
    	{
    		// Positions 0 and 1 become the slot index at the front of the encoded value. An empty
    		// operator name leaves just the card label.
    		items.add(new MenuItem(0, ContactSelector.getOperatorName(activity, 0) + "卡一"));
    		items.add(new MenuItem(1, ContactSelector.getOperatorName(activity, 1) + "卡二"));
    	}

    	@Override
    	public final String getTitle()
    	{
    		return "sim卡选择界面";
    	}

    	SimChoiceController(ContactSelector contactSelector, CommonListActivity activity, String name, String number)
    	{
    		super(activity);
    		selector = contactSelector;
    		this.name = name;
    		this.number = number;
    	}

    	final ContactSelector selector;
    	final String name;
    	final String number;
    }
}
