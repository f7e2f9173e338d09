package com.elvator.phonepackage;

import com.elvator.common.MenuItem;

final class BlacklistActivity$3$1 extends MenuItem {
	final BlacklistActivity$3 owner;

	BlacklistActivity$3$1(BlacklistActivity$3 owner, String title, String detail){
		// The id must equal blacklist_contact_replace_type so BlacklistActivity$6 routes the
		// click.
		super(R.string.blacklist_contact_replace_type, title, detail);
		this.owner = owner;
	}

	@Override
	protected final String getSpeakString() {
		// Read at speak time, so the announced type follows the latest change. The detail text is
		// fixed when the item is built.
		return owner.activity.getString(R.string.blacklist_contact_replace_type)
				+ ",当前选择：" + BlockType.values()[owner.activity.selectedEntry.getType()].getLabel();
	}
}
