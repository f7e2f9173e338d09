/*
 * Replaces the shared items with one entry per number, whose id is its index: a two-number list
 * gives ids 0 and 1. Each element is cast to String.
 */
package com.elvator.phonepackage;

import java.util.List;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class NumberMenuLoader implements Callback {
	final ContactActivity activity;
	final List items;
	
	NumberMenuLoader(ContactActivity contactActivity, List list)
	{
		activity = contactActivity;
		items = list;
	}
	
	public final void onTriggered()
	{
		activity.items.clear();
		for (int i = 0; i < items.size(); i++) {
			activity.items.add(new MenuItem(i, (String) items.get(i)));
		}
	}
}
