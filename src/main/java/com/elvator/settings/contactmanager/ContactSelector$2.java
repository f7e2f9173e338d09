package com.elvator.settings.contactmanager;

import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

/**
 * Contact list built by queryContacts; clicking a row moves on to SIM choice.
 */
final class ContactSelector$2 extends CommonListController {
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

	ContactSelector$2(ContactSelector contactSelector, CommonListActivity activity, List<ListItem> list) {
		super(activity);
		selector = contactSelector;
		contacts = list;
	}

	final ContactSelector selector;
	final List<ListItem> contacts;

}
