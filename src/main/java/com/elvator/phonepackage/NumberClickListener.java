/*
 * Dials the number chosen in the number-chooser level, using the clicked item's text as the number
 * and the top contact's display name.
 */
package com.elvator.phonepackage;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.MenuItem;

final class NumberClickListener implements AdapterView.OnItemClickListener {
	final ContactActivity activity;
	final TopContactItem item;
	
	NumberClickListener(ContactActivity contactActivity, TopContactItem topcontactitem)
	{
		activity = contactActivity;
		item = topcontactitem;
	}
	
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		MenuItem menuitem = (MenuItem)activity.items.get(i);
		// Relies on NumberMenuLoader putting each raw number string in the item text.
		String s = menuitem.item;
		PhoneCallHelper.dialWithSimChoice(activity,item.getDisplayName(), s);
	}
}
