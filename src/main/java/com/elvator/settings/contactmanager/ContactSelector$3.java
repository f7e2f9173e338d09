package com.elvator.settings.contactmanager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.shortcut.ShortcutStore;
import com.elvator.shortcut.action.BlacklistEntry;
import com.elvator.action.ShortcutAction;
import com.elvator.shortcut.action.ShortcutHelper;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class ContactSelector$3 extends CommonListController {

    @Override
    public final void onCommonItemClicked(MenuItem menuItem)
    {
        // The position is the SIM slot and is written first. The value reads "slot#number", or
        // "slot#number#name" when a name exists, e.g. "1#12345#Name".
        int i = menuItem.position;
        StringBuilder stringBuilder = new StringBuilder();
        if(TextUtils.isEmpty(name)) {
            stringBuilder.append(i).append("#").append(number);
        } else {
            stringBuilder.append(i).append("#").append(number).append("#").append(name);
        }
        Intent intent = new Intent();
        // The choice is stored only when the caller passed a shortcut key; the result always
        // carries contact_info.
        if(!TextUtils.isEmpty(selector.shortCutKey)) {
            intent.putExtra("key_short_cut_save", selector.shortCutKey);
            if (new ShortcutStore().isEnabled()) {
    			// 新的存储策略
    			BlacklistEntry blackEntry = BlacklistEntry.valueOf(selector.shortCutKey.replace("new_", ""));
    			ShortcutHelper shortcutHelper = new ShortcutHelper(blackEntry, ShortcutAction.CALL_SOMEONE);
				shortcutHelper.setValue(stringBuilder.toString());
    			SpeakManager.getInstance2().setString(ShortcutStore.keyFor(blackEntry), 
    					JSON.toJSONString(shortcutHelper, ShortcutHelper.JSON_TYPE));
    		} else {
    			SpeakManager.getInstance2().setString(selector.shortCutKey, stringBuilder.toString());
    		}
	    }
	 	intent.putExtra("contact_info", stringBuilder.toString());
	    selector.setResult(Activity.RESULT_OK, intent);
	    selector.finish();
	}

	@Override
	public final void loadItems(List<ListItem> items)
	{
		// Slots 0 and 1 match the menu positions read on click.
		items.add(new MenuItem(0, ContactSelector.getOperatorName(activity, 0) + "卡一"));
		items.add(new MenuItem(1, ContactSelector.getOperatorName(activity, 1) + "卡二"));
	}

	@Override
	public final String getTitle()
	{
		return "sim卡选择界面";
	}

	ContactSelector$3(ContactSelector contactSelector, CommonListActivity activity, String name, String number)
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
