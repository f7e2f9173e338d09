/*
 * Menu entry that offers to add to or remove from the blacklist, and builds its spoken text from
 * the action label followed by the description.
 */
package com.elvator.phonepackage;

import com.elvator.common.MenuItem;

final class BlacklistToggleItem extends MenuItem {
    final ContactList owner;
    protected String title;
	protected String setting;
	protected boolean enabled;

	public BlacklistToggleItem(ContactList owner, String title, String setting, boolean enabled) {
        this.owner = owner;
        this.title = title;
        this.setting = setting;
        this.enabled = enabled;
    }

	@Override
	protected final String getDescription() {
		// The current setting is shown, and the label switches to the removal text, only when the
		// item is enabled and a setting exists.
		return (this.enabled && (this.setting != null)) ? (this.title + ",当前设置：" + this.setting)
				: this.title;
	}

	@Override
	protected final String getItem() {
		return (this.enabled && (this.setting != null)) ? "移除黑名单" : "加入黑名单";
	}

	@Override
	protected final String getSpeakString() {
		return (getItem() + "，" + getDescription());
	}
}
