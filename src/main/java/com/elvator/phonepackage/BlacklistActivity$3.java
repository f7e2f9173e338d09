package com.elvator.phonepackage;

import com.elvator.common.Callback;
import com.elvator.common.MenuItem;

final class BlacklistActivity$3 implements Callback {
	final BlacklistActivity activity;

	BlacklistActivity$3(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTriggered() {
		activity.items.clear();
		// Each row's id is its string resource id, and BlacklistActivity$6 switches on these ids.
		activity.items.add(new MenuItem(R.string.blacklist_contacts_edit,
				this.activity.getString(R.string.blacklist_contacts_edit)));
		// The change-type row is added only when an entry is selected, because its spoken text
		// dereferences selectedEntry.
		if (activity.selectedEntry != null) {
			activity.items.add(new BlacklistActivity$3$1(this,
					this.activity
							.getString(R.string.blacklist_contact_replace_type),
					BlockType.values()[activity.selectedEntry.getType()].getLabel()));
		}
		activity.items.add(new MenuItem(R.string.blacklist_contacts_remark, this.activity
				.getString(R.string.blacklist_contacts_remark)));
		activity.items.add(new MenuItem(R.string.blacklist_contacts_delete,
				this.activity.getString(R.string.blacklist_contacts_delete)));
	}
}
