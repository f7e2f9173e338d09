package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends ListTouchFormActivity {

	/**
	 * Static, so this list is shared by every instance and by the listeners. onCreate refills it
	 * from the database.
	 */
	static List<BlacklistEntry> entries = new ArrayList<>();
	BlacklistEntry selectedEntry;
	int pendingIndex = 0;

	Callback listProvider = new BlacklistActivity$1(this);

	AdapterView.OnItemClickListener entryClickListener = new BlacklistActivity$2(this);
	int[] typeLabelIds = new int[] {
			R.string.blacklist_contacts_type_tele,
			R.string.blacklist_contacts_type_msg,
			R.string.blacklist_contacts_type_all };
	Callback menuProvider = new BlacklistActivity$3(this);
	AdapterView.OnItemClickListener addClickListener = new BlacklistActivity$4(this);
	AdapterView.OnItemClickListener replaceTypeClickListener = new BlacklistActivity$5(this);

	AdapterView.OnItemClickListener entryMenuClickListener = new BlacklistActivity$6(this);

	@Override
	public void onBackPressed() {
		SpeakManager.getInstance2().speakQueued("返回");
		// Level 1 is the entry list, so Back leaves the activity there. Deeper levels pop one
		// level instead.
		if (level == 1) {
			super.onBackPressed();
		} else {
			goBack(BlacklistActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final BlacklistDatabase db = BlacklistDatabase.getInstance(this);
		// This local shadows the static field. this.entries below still refers to the static list.
		List<BlacklistEntry> entries = db.getAll();
		this.entries.clear();
		this.entries.addAll(entries);
		ItemSpec listSpec = new ItemSpec(null, entryClickListener,
				listProvider, listProvider);
		listSpec.setLabels(
				BlacklistActivity.this
						.getString(R.string.blacklist_manage_prompts), null);
		pushLevel(BlacklistActivity.this, listSpec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. Codes 200–203 must match the codes passed to
		// startActivityForResult by the listeners.
		if ((requestCode == 200) && (resultCode == -1)) {
			String number = data.getStringExtra("word_key");
			// Pops the type-selection level before the list is updated, so the new row shows in
			// the entry list.
			goBack(BlacklistActivity.this);
			BlacklistDatabase.getInstance(this);
			// getInstance(this) is called just ahead of the static isBlocked, as in the other
			// branches; keep the two together.
			if (BlacklistDatabase.isBlocked(number, -1) == false) {
				// pendingIndex is the row picked in the type list (0 phone, 1 message, 2 all), and
				// it is stored as the entry type.
				BlacklistEntry blacklistEntry = BlacklistDatabase.getInstance(this).insert(number, pendingIndex);
				SpeakManager.getInstance2().speakQueued("黑名单号码添加成功！");
				entries.add(blacklistEntry);
				// Added to both the static entries and the visible items so the list updates
				// without reloading.
				items.add(blacklistEntry);
				adapter.notifyDataSetChanged();
			} else {
				SpeakManager.getInstance2().speakQueued(
						"此号码已经在您的黑名单中了，请勿重复添加！");
			}
		} else if ((requestCode == 201) && (resultCode == -1)) {
			String number = data.getStringExtra("word_key");
			BlacklistDatabase.getInstance(this);
			if (BlacklistDatabase.isBlocked(number, -1)) {
				SpeakManager.getInstance2().speakQueued(
						"此号码已经在您的黑名单中了，请勿重复添加！");
			} else {
				if (selectedEntry != null) {
					selectedEntry.setNumber(number);
				}
				BlacklistDatabase.getInstance(this);
				int code = BlacklistDatabase.update2(selectedEntry);
				if (code < 0) {
					SpeakManager.getInstance2().speakQueued("编辑号码失败！");
				} else {
					SpeakManager.getInstance2().speakQueued("编辑号码成功！");
					adapter.notifyDataSetChanged();
				}
			}
		} else if ((requestCode == 202) && (resultCode == -1)) {
			String mark = data.getStringExtra("word_key");
			if (selectedEntry != null) {
				selectedEntry.setRemark(mark);
			}
			BlacklistDatabase.getInstance(this);
			int code = BlacklistDatabase.update2(selectedEntry);
			if (code < 0) {
				SpeakManager.getInstance2().speakQueued("备注失败！");
			} else {
				SpeakManager.getInstance2().speakQueued("备注修改成功！");
				adapter.notifyDataSetChanged();
			}
		} else if ((requestCode == 203) && (resultCode == -1)) {
			BlacklistDatabase.getInstance(this);
			// Reached only after the confirm dialog returns OK. This branch reads selectedEntry
			// with no null check.
			int code = BlacklistDatabase.deleteById(selectedEntry.getId());
			if (code < 0) {
				SpeakManager.getInstance2().speakQueued("删除失败！");
			} else {
				SpeakManager.getInstance2().speakQueued("删除成功");
				entries.remove(selectedEntry);
				// Cleared after removal so later menu callbacks do not act on the deleted row.
				selectedEntry = null;
				adapter.notifyDataSetChanged();
				goBack(BlacklistActivity.this);
			}
		}
	}
}
