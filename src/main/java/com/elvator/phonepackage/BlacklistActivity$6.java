package com.elvator.phonepackage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.DialogActivity;
import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

final class BlacklistActivity$6 implements AdapterView.OnItemClickListener {
	final BlacklistActivity activity;

	BlacklistActivity$6(BlacklistActivity blacklistActivity) {
		activity = blacklistActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent remarkIntent;
		// position is the string id set in BlacklistActivity$3, not the row index.
		switch (((MenuItem) activity.items.get(position)).position) {
		case R.string.blacklist_contacts_edit:
			Intent editIntent = new Intent(activity, BlacklistAddActivity.class);
			// modeType 1 opens BlacklistAddActivity in edit-number mode. The result comes back as
			// request 201.
			editIntent.putExtra("modeType", 1);
			String number;
			if (activity.selectedEntry != null) {
				number = activity.selectedEntry.getNumber();
			} else {
				number = null;
			}
			// A null number leaves the edit field empty.
			editIntent.putExtra("number", number);
			activity.startActivityForResult(editIntent, 201);
			break;
		case R.string.blacklist_contact_replace_type:
			ItemSpec typeSpec = new ItemSpec(activity.typeLabelIds, activity.replaceTypeClickListener, null, null);
			typeSpec.setLabels(activity.getString(R.string.blacklist_contacts_type_desc), null);
			activity.pushLevel(activity, typeSpec);
			break;
		case R.string.blacklist_contacts_remark:
			remarkIntent = new Intent(activity, BlacklistAddActivity.class);
			// modeType 2 opens remark mode. BlacklistAddActivity then uses a text keyboard and its
			// own empty-input message.
			remarkIntent.putExtra("modeType", 2);
			String remark;
			if (activity.selectedEntry != null) {
				remark = activity.selectedEntry.getRemark();
			} else {
				remark = null;
			}
			remarkIntent.putExtra("remark", remark);
			activity.startActivityForResult(remarkIntent, 202);
			break;
		case R.string.blacklist_contacts_delete:
			Intent deleteIntent = new Intent(activity, DialogActivity.class);
			deleteIntent.putExtra("PromptString", "确定删除这条黑名单吗？");
			// Deletion happens in onActivityResult only when the dialog returns OK for 203.
			activity.startActivityForResult(deleteIntent, 203);
			break;
		}
	}
}
