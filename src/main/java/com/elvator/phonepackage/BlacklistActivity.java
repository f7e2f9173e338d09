/*
 * Manages the call and message blacklist as a stack of voice-driven list levels. The top level
 * shows an add row followed by every stored entry; picking add leads to a block-type list and then
 * BlacklistAddActivity, while picking an entry opens a menu to edit its number, change its type,
 * edit its remark or delete it. Edits happen in child activities started with request codes 200 to
 * 203, and onActivityResult writes the outcome to BlacklistDatabase and the shared entries list.
 * selectedEntry and pendingIndex carry the user's choice from the list clicks to those results.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.DialogActivity;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends ListTouchFormActivity {

	/**
	 * Static, so every instance shares it; onCreate refills it from the database, and its order
	 * must match the entry rows that follow the add row at index 0.
	 */
	static List<BlacklistEntry> entries = new ArrayList<>();
	/**
	 * Entry picked from the list; the edit, type, remark and delete paths all act on it.
	 */
	BlacklistEntry selectedEntry;
	/**
	 * Row picked in the block-type list (0, 1 or 2), stored as the new entry's type when request
	 * 200 returns.
	 */
	int pendingIndex = 0;

	/**
	 * Passed as both callbacks of the top-level ItemSpec.
	 */
	Callback listProvider = new EntryListLoader(this);

	AdapterView.OnItemClickListener entryClickListener = new EntryListClickListener(this);
	int[] typeLabelIds = new int[] {
			R.string.blacklist_contacts_type_tele,
			R.string.blacklist_contacts_type_msg,
			R.string.blacklist_contacts_type_all };
	Callback menuProvider = new EntryMenuLoader(this);
	AdapterView.OnItemClickListener addClickListener = new AddTypeClickListener(this);
	AdapterView.OnItemClickListener replaceTypeClickListener = new ChangeTypeClickListener(this);

	AdapterView.OnItemClickListener entryMenuClickListener = new EntryActionClickListener(this);

	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().speakQueued("返回");
		// Level 1 is the entry list, so back leaves the activity there; from any deeper level it
		// pops one level instead.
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
		// The local list shadows the static field; this.entries still names the static list, which
		// is cleared and refilled before the first level is pushed.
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
		// -1 is Activity.RESULT_OK; a canceled child leaves everything unchanged.
		if ((requestCode == 200) && (resultCode == -1)) {
			String number = data.getStringExtra("word_key");
			// Leaves the type-choice level before the new entry is appended to the rows on screen.
			goBack(BlacklistActivity.this);
			BlacklistDatabase.getInstance(this);
			// A number already blocked is refused with a spoken warning and nothing is inserted.
			if (BlacklistDatabase.isBlocked(number, -1) == false) {
				// pendingIndex becomes the type; for example, choosing the third type row stores
				// type 2.
				BlacklistEntry blacklistEntry = BlacklistDatabase.getInstance(this).insert(number, pendingIndex);
				SpeakManager.getInstance().speakQueued("黑名单号码添加成功！");
				entries.add(blacklistEntry);
				items.add(blacklistEntry);
				adapter.notifyDataSetChanged();
			} else {
				SpeakManager.getInstance().speakQueued(
						"此号码已经在您的黑名单中了，请勿重复添加！");
			}
		} else if ((requestCode == 201) && (resultCode == -1)) {
			String number = data.getStringExtra("word_key");
			BlacklistDatabase.getInstance(this);
			if (BlacklistDatabase.isBlocked(number, -1)) {
				SpeakManager.getInstance().speakQueued(
						"此号码已经在您的黑名单中了，请勿重复添加！");
			} else {
				if (selectedEntry != null) {
					selectedEntry.setNumber(number);
				}
				BlacklistDatabase.getInstance(this);
				// A negative code counts as failure; the list is refreshed only on success.
				int code = BlacklistDatabase.update(selectedEntry);
				if (code < 0) {
					SpeakManager.getInstance().speakQueued("编辑号码失败！");
				} else {
					SpeakManager.getInstance().speakQueued("编辑号码成功！");
					adapter.notifyDataSetChanged();
				}
			}
		} else if ((requestCode == 202) && (resultCode == -1)) {
			String mark = data.getStringExtra("word_key");
			if (selectedEntry != null) {
				selectedEntry.setRemark(mark);
			}
			BlacklistDatabase.getInstance(this);
			int code = BlacklistDatabase.update(selectedEntry);
			if (code < 0) {
				SpeakManager.getInstance().speakQueued("备注失败！");
			} else {
				SpeakManager.getInstance().speakQueued("备注修改成功！");
				adapter.notifyDataSetChanged();
			}
		} else if ((requestCode == 203) && (resultCode == -1)) {
			BlacklistDatabase.getInstance(this);
			// Runs only after the confirmation dialog returned OK; on success the entry leaves the
			// static list and goBack pops the entry menu.
			int code = BlacklistDatabase.deleteById(selectedEntry.getId());
			if (code < 0) {
				SpeakManager.getInstance().speakQueued("删除失败！");
			} else {
				SpeakManager.getInstance().speakQueued("删除成功");
				entries.remove(selectedEntry);
				selectedEntry = null;
				adapter.notifyDataSetChanged();
				goBack(BlacklistActivity.this);
			}
		}
	}

	static final class EntryListLoader implements Callback {
		final BlacklistActivity activity;

		EntryListLoader(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onTriggered() {
			// Rebuilds the rows as the add row followed by every entry, so rows from index 1 on
			// are the entries in list order.
			activity.items.clear();
			activity.items
					.add(new MenuItem(R.string.blacklist_contacts_add,
							this.activity
									.getString(R.string.blacklist_contacts_add)));
			if ((BlacklistActivity.entries != null)
					&& (BlacklistActivity.entries.size() > 0))
				activity.items.addAll(BlacklistActivity.entries);
		}
	}

	static final class EntryListClickListener implements AdapterView.OnItemClickListener {
		final BlacklistActivity activity;

		EntryListClickListener(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			ItemSpec itemSpec;
			// The entry test comes first, so only non-entry rows, here the add row, reach the
			// MenuItem branch.
			if ((activity.items.get(position) instanceof BlacklistEntry)) {
				// Row 1 maps to entries index 0 because row 0 is the add row.
				activity.selectedEntry = BlacklistActivity.entries
						.get(position - 1);
				activity.items.clear();
				itemSpec = new ItemSpec(null, activity.entryMenuClickListener,
						activity.menuProvider, activity.menuProvider);
				itemSpec
						.setLabels(
								activity.getString(R.string.blacklist_menu_prompts),
								null);
				activity.pushLevel(activity, itemSpec);
			} else if ((activity.items.get(position) instanceof MenuItem)) {
				// Adding first asks for the block type; AddTypeClickListener then opens the number
				// input.
				itemSpec = new ItemSpec(activity.typeLabelIds,
						activity.addClickListener, null, null);
				itemSpec.setLabels(
						activity.getString(R.string.blacklist_contacts_type_desc),
						null);
				activity.pushLevel(activity, itemSpec);
			}
		}
	}

	static final class EntryMenuLoader implements Callback {
		final BlacklistActivity activity;

		EntryMenuLoader(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onTriggered() {
			activity.items.clear();
			// Each row's id is its string resource id, and EntryActionClickListener switches on these ids.
			activity.items.add(new MenuItem(R.string.blacklist_contacts_edit,
					this.activity.getString(R.string.blacklist_contacts_edit)));
			// The change-type row needs selectedEntry to show its current type, found by using the
			// stored type as an index into BlockType.values().
			if (activity.selectedEntry != null) {
				activity.items.add(new ChangeTypeItem(this,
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

	static final class ChangeTypeItem extends MenuItem {
		final EntryMenuLoader owner;

		ChangeTypeItem(EntryMenuLoader owner, String title, String detail){
			// The id must equal blacklist_contact_replace_type so EntryActionClickListener routes the
			// click.
			super(R.string.blacklist_contact_replace_type, title, detail);
			this.owner = owner;
		}

		@Override
		protected final String getSpeakString() {
			// Built at speak time, so it announces the entry's type as it is now, after any
			// change.
			return owner.activity.getString(R.string.blacklist_contact_replace_type)
					+ ",当前选择：" + BlockType.values()[owner.activity.selectedEntry.getType()].getLabel();
		}
	}

	static final class AddTypeClickListener implements AdapterView.OnItemClickListener {
		final BlacklistActivity activity;

		AddTypeClickListener(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// position is the row within typeLabelIds, 0 to 2, saved for onActivityResult.
			this.activity.pendingIndex = position;
			Intent intent = new Intent(this.activity, BlacklistAddActivity.class);
			this.activity.startActivityForResult(intent, 200);
		}
	}

	static final class ChangeTypeClickListener implements AdapterView.OnItemClickListener {
		final BlacklistActivity activity;

		ChangeTypeClickListener(BlacklistActivity blacklistActivity) {
			activity = blacklistActivity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (activity.selectedEntry != null) {
				// The row position becomes the type, matching how pendingIndex is used when
				// adding.
				activity.selectedEntry.setType(position);
				BlacklistDatabase.getInstance(activity);
				int code = BlacklistDatabase.update(activity.selectedEntry);
				// Only -1 is reported as failure here; either way goBack returns to the entry
				// menu.
				if (code == -1) {
					SpeakManager.getInstance().speak("黑名单类型修改失败！");
				} else {
					SpeakManager.getInstance().speak("黑名单类型修改成功！");
				}
				activity.goBack(activity);
			}
		}
	}

	static final class EntryActionClickListener implements AdapterView.OnItemClickListener {
		final BlacklistActivity activity;

		EntryActionClickListener(BlacklistActivity blacklistActivity) {
			activity = blacklistActivity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent remarkIntent;
			// position is the string id set in EntryMenuLoader, not the row index.
			switch (((MenuItem) activity.items.get(position)).position) {
			case R.string.blacklist_contacts_edit:
				Intent editIntent = new Intent(activity, BlacklistAddActivity.class);
				// modeType 1 opens BlacklistAddActivity in edit mode prefilled with the current
				// number; request 201 saves the result.
				editIntent.putExtra("modeType", 1);
				String number;
				if (activity.selectedEntry != null) {
					number = activity.selectedEntry.getNumber();
				} else {
					number = null;
				}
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
				// modeType 2 is remark mode; request 202 stores the returned text.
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
				// Deletion waits for the confirmation dialog; only an OK result under request 203
				// deletes.
				Intent deleteIntent = new Intent(activity, DialogActivity.class);
				deleteIntent.putExtra("PromptString", "确定删除这条黑名单吗？");
				activity.startActivityForResult(deleteIntent, 203);
				break;
			}
		}
	}
}
