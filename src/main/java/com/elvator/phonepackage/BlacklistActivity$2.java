package com.elvator.phonepackage;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

final class BlacklistActivity$2 implements AdapterView.OnItemClickListener {
	final BlacklistActivity activity;

	BlacklistActivity$2(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		ItemSpec itemSpec;
		// Entries are tested first. Any other MenuItem in this list is the add row at index 0.
		if ((activity.items.get(position) instanceof BlacklistEntry)) {
			activity.selectedEntry = BlacklistActivity.entries
					.get(position - 1);
			// Cleared before pushLevel; menuProvider then refills items for the entry menu.
			activity.items.clear();
			itemSpec = new ItemSpec(null, activity.entryMenuClickListener,
					activity.menuProvider, activity.menuProvider);
			itemSpec
					.setLabels(
							activity.getString(R.string.blacklist_menu_prompts),
							null);
			activity.pushLevel(activity, itemSpec);
		} else if ((activity.items.get(position) instanceof MenuItem)) {
			itemSpec = new ItemSpec(activity.typeLabelIds,
					activity.addClickListener, null, null);
			itemSpec.setLabels(
					activity.getString(R.string.blacklist_contacts_type_desc),
					null);
			activity.pushLevel(activity, itemSpec);
		}
	}
}
