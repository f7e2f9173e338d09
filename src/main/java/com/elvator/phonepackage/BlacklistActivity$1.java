package com.elvator.phonepackage;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class BlacklistActivity$1 implements Callback {
	final BlacklistActivity activity;

	BlacklistActivity$1(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTriggered() {
		// Row 0 is always the add item, so entry i sits at items index i + 1.
		activity.items.clear();
		activity.items
				.add(new MenuItem(R.string.blacklist_contacts_add,
						this.activity
								.getString(R.string.blacklist_contacts_add)));
		// With no entries, only the add row is shown.
		if ((BlacklistActivity.entries != null)
				&& (BlacklistActivity.entries.size() > 0))
			activity.items.addAll(BlacklistActivity.entries);
	}
}
