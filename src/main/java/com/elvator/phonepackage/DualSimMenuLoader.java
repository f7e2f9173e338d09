/*
 * Fills the shared items list for the dual-SIM chooser. It adds an import-both entry with id 0,
 * then one entry per slot labelled with that slot's SIM info followed by its import text.
 */
package com.elvator.phonepackage;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class DualSimMenuLoader implements Callback {
	final ContactActivity activity;

	DualSimMenuLoader(ContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	public final void onTriggered()
	{
		activity.items.clear();
		// Id 0 must match the case 0 that DualSimClickListener treats as both slots.
		MenuItem menuitem = new MenuItem(0, "\u53CC\u5361\u8054\u7CFB\u4EBA\u5168\u90E8\u5BFC\u5165");
		activity.items.add(menuitem);
		menuitem = new MenuItem(R.string.sim0_contactimport, (new StringBuilder()).append(PhoneSimManager.getSimInfo(activity, 0)).append(activity.getString(R.string.sim0_contactimport)).toString());
		activity.items.add(menuitem);
		menuitem = new MenuItem(R.string.sim1_contactimport, (new StringBuilder()).append(PhoneSimManager.getSimInfo(activity, 1)).append(activity.getString(R.string.sim1_contactimport)).toString());
		activity.items.add(menuitem);
	}
}
