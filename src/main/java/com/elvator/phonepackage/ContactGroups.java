/*
 * Lists the device's non-deleted contact groups from the Contacts provider and lets the user act
 * on them according to the "invoke_type" extra. The reloader callback rebuilds the items list.
 * onItemClick then opens ContactList for a group, returns the chosen group id to the caller, or
 * pushes a second level of group operations. Member add and remove entries start ContactList for a
 * result, and onActivityResult writes the membership rows for ContactList.selectedContacts.
 * selectedGroup is shared state: a group click sets it, and every operation entry and result
 * handler reads it afterwards.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

public class ContactGroups extends ListTouchFormActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 0 pushes the operations level on a group click, 1 opens ContactList with InvokeType 7 for
	 * the group, 2 returns the group id via setResult; any other value takes the 0 branch.
	 */
	int invokeType = 0;
	/**
	 * Stays null until a ContactGroupItem is clicked; the operation entries are only reachable
	 * after that.
	 */
	ContactGroupItem selectedGroup = null;

	Callback reloader = new Callback() {
		@Override
		public final void onTriggered() {
			// Cleared first so repeated reloads do not duplicate rows.
			items.clear();
			// Projection order (_ID, TITLE) matches getInt(0) and getString(1) below; DELETED=0
			// drops groups flagged as deleted.
			Cursor groupCur = getContentResolver().query(Groups.CONTENT_URI,
					new String[] { Groups._ID, Groups.TITLE },
					Groups.DELETED + "=0", null, null);
			while (groupCur.moveToNext()) {
				ContactGroupItem group = new ContactGroupItem(ContactGroups.this);
				group.setIndex(groupCur.getInt(0));
				group.setName(groupCur.getString(1));
				items.add(group);
			}
			groupCur.close();
			// The add-group entry is appended after the groups, so it is always the last row in
			// modes 0 and 2.
			if (invokeType == 0 || invokeType == 2)
				items.add(new MenuItem(R.string.add_group,
						getString(R.string.add_group)));
			else if (items.isEmpty()) {
				// In mode 1 an empty list leaves nothing to pick, so the user is told and the
				// activity closes.
				SpeakManager.getInstance().speak("您还未添加任何联系人群组！");
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A cancelled or failed ContactList selection changes nothing.
		if (resultCode != RESULT_OK)
			return;
		ContentValues cv;
		// Request codes are the string resource ids of the menu entries that launched ContactList,
		// which maps each result back to its action.
		switch (requestCode) {
		case R.string.add_members:
			// Each selected contact's raw contact id is looked up by its title through
			// PhoneSimManager.
			for (ContactItem item : ContactList.selectedContacts) {
				cv = new ContentValues();
				cv.put(
						GroupMembership.RAW_CONTACT_ID,
						PhoneSimManager.getRawContactId(
								getContentResolver(), item.title));
				cv.put(GroupMembership.GROUP_ROW_ID, selectedGroup.getIndex());
				cv.put(GroupMembership.MIMETYPE,
						GroupMembership.CONTENT_ITEM_TYPE);
				// A Data row of the group-membership MIME type whose GROUP_ROW_ID is the group id
				// links the raw contact to the group.
				getContentResolver().insert(Data.CONTENT_URI, cv);
			}
			AppConfig.logWarning("添加成功");
			break;
		case R.string.remove_members:
			for (ContactItem item : ContactList.selectedContacts) {
				long raw_contact_id = PhoneSimManager.getRawContactId(
						getContentResolver(), item.title);
				// For membership rows DATA1 holds the group row id, so this matches the contact,
				// the group and the MIME type together.
				getContentResolver().delete(
						Data.CONTENT_URI,
						Data.RAW_CONTACT_ID + "=? and " + Data.DATA1
								+ "=? and " + Data.MIMETYPE + "=?",
						new String[] { String.valueOf(raw_contact_id),
								String.valueOf(selectedGroup.getIndex()),
								GroupMembership.CONTENT_ITEM_TYPE });
			}
			AppConfig.logWarning("移除成功");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Level 2 is the operations list; goBack returns to the group list instead of closing the
		// activity.
		if (level > 1)
			goBack(this);
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invokeType = getIntent().getIntExtra("invoke_type", 0);
		// Item ids are null at this level, so the list content comes from reloader.
		ItemSpec spec = new ItemSpec(null, this, reloader, reloader);
		if (invokeType == 0)
			spec.setLabels("群组界面", "群组界面");
		else
			spec.setLabels("群组选择界面", "群组选择界面");
		pushLevel(this, spec);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list holds ContactGroupItem rows plus the add-group MenuItem, hence the two
		// instanceof branches.
		ListItem li = (ListItem) items.get(position);
		if (li instanceof ContactGroupItem) {
			selectedGroup = (ContactGroupItem) li;
			if (invokeType == 1) {
				Intent i = new Intent(this, ContactList.class);
				i.putExtra("GroupId", selectedGroup.getIndex());
				i.putExtra("InvokeType", 7);
				startActivity(i);
			} else if (invokeType == 2) {
				Intent i = new Intent();
				i.putExtra("groupId", selectedGroup.getIndex());
				setResult(RESULT_OK, i);
				finish();
			} else {
				// The operations are MenuItems keyed by resource id and handled in the MenuItem
				// branch below, still acting on selectedGroup.
				ItemSpec spec = new ItemSpec(new int[] { R.string.groups_sms,
						R.string.add_members, R.string.view_members,
						R.string.remove_members, R.string.edit_group,
						R.string.remove_group }, this, null, null);
				spec.setLabels("联系人群组操作界面", "联系人群组操作界面");
				pushLevel(this, spec);
			}
		} else if ((li instanceof MenuItem)) {
			// position holds the resource id given when the MenuItem was built, not the row index.
			switch (((MenuItem) li).position) {
			case R.string.add_group:
				TextInputDialog.show(this,
						"请输入群组名称", null,
						InputType.TYPE_CLASS_TEXT, null, new TextResultListener() {
							@Override
							public final void onTextResult(String adding) {
								ContentValues cv = new ContentValues();
								cv.put(Groups.TITLE, adding);
								// insert returns the URI of the new group row, used below to read
								// its id.
								Uri newgroup = getContentResolver().insert(
										Groups.CONTENT_URI, cv);
								AppConfig.logWarning("添加成功");
								// Reloading and notifying the adapter shows the new group in the
								// list.
								reloader.onTriggered();
								adapter.notifyDataSetChanged();
								// In mode 2 a newly created group counts as the selection: its _ID
								// is read from the returned URI and sent back.
								if (invokeType == 2) {
									Cursor c = getContentResolver().query(
											newgroup, new String[] { Groups._ID },
											null, null, null);
									c.moveToFirst();
									int id = c.getInt(0);
									c.close();
									Intent i = new Intent();
									i.putExtra("groupId", id);
									setResult(RESULT_OK, i);
									finish();
								}
							}
						});
				break;
			case R.string.edit_group:
				TextInputDialog.show(this,
						"请输入群组名称",
						selectedGroup.name, InputType.TYPE_CLASS_TEXT, null,
						new TextResultListener() {

							@Override
							public final void onTextResult(String adding) {
								ContentValues cv = new ContentValues();
								cv.put(Groups.TITLE, adding);
								// Renames only the row whose _ID equals the selected group's
								// index.
								getContentResolver().update(
										Groups.CONTENT_URI,
										cv,
										Groups._ID + "="
												+ selectedGroup.getIndex(),
										null);
								AppConfig.logWarning("编辑成功");
							}
						});
				break;
			case R.string.remove_group:
				ConfirmDialog.showConfirm(this,
						"确定要删除群组吗？",
						new ResultListener() {

							@Override
							public final void onResult(boolean delete) {
								if (delete) {
									getContentResolver().delete(
											Groups.CONTENT_URI,
											Groups._ID + "="
													+ selectedGroup.getIndex(),
											null);
									AppConfig
											.logWarning("删除成功");
									// The group no longer exists, so the operations level is
									// popped.
									goBack(ContactGroups.this);
								}
							}
						});
				break;
			case R.string.remove_members: {
				Intent i = new Intent(this, ContactList.class);
				i.putExtra("GroupId", selectedGroup.getIndex());
				i.putExtra("InvokeType", 9);
				// The result is handled in onActivityResult under the same request code.
				startActivityForResult(i, R.string.remove_members);
				break;
			}
			case R.string.add_members: {
				Intent i = new Intent(this, ContactList.class);
				i.putExtra("GroupId", selectedGroup.getIndex());
				i.putExtra("InvokeType", 8);
				startActivityForResult(i, R.string.add_members);
				break;
			}
			case R.string.view_members: {
				Intent i = new Intent(this, ContactList.class);
				i.putExtra("GroupId", selectedGroup.getIndex());
				i.putExtra("InvokeType", 10);
				// View and SMS entries use startActivity, so no result comes back here.
				startActivity(i);
				break;
			}
			case R.string.groups_sms: {
				Intent i = new Intent(this, ContactList.class);
				i.putExtra("GroupId", selectedGroup.getIndex());
				i.putExtra("InvokeType", 7);
				startActivity(i);
				break;
			}
			}
		}
	}
}
