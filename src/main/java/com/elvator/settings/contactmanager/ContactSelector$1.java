package com.elvator.settings.contactmanager;

import android.text.InputType;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

/**
 * Main menu. The positions 0 to 2 given in loadItems must match the cases in onCommonItemClicked.
 */
final class ContactSelector$1 extends CommonListController {

    @Override
    public void onCommonItemClicked(MenuItem item) {
        switch (item.position) {
        case 0: //输入号码
        	TextInputDialog.show(this, "请输入指定号码", null, InputType.TYPE_CLASS_PHONE,
					TextInputDialog.defaultRules, new ContactSelector$1$1(this));
			break;
        case 1: //查询联系人
        	TextInputDialog.show(this, "请输入号码，联系人姓名或联系人姓名汉语拼音首字母",
					null, InputType.TYPE_CLASS_TEXT,
					TextInputDialog.defaultRules, new ContactSelector$1$2(this));
			break;
		case 2: //查看联系人
			// A null key lists every contact that has a number.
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

    ContactSelector$1(ContactSelector contactSelector, CommonListActivity activity) {
		super(activity);
    	selector = contactSelector;
	}
    
    final ContactSelector selector;
}
