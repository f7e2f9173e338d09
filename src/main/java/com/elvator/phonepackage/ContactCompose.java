/*
 * Edits an existing contact or creates a new one in a list-based form. onCreate loads the name,
 * numbers, email, address and group, either from the ContactItem held by CallServiceManager
 * (InvokeType 1) or from intent extras, and then pushes a level whose refreshCallback builds the
 * rows. onItemClick opens input dialogs that change these fields, and markModifiedAndRefresh then
 * rebuilds the list. Tapping a number in multi-number mode pushes a second level whose delete and
 * update items act on originalNumber before goBack returns. Save items check the input, write to a
 * SIM store or to phone contacts, fix group membership, rename call history and finish.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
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
import com.elvator.support.ui.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ContactCompose extends ListTouchFormActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set only when InvokeType is 1. The edit paths read it, and the group step treats null as
	 * meaning a newly added contact.
	 */
	private ContactItem contact;
	/**
	 * 1 edits the contact from CallServiceManager. The phone-save path adds a new contact for 0 or
	 * 2.
	 */
	private int invokeType = 0;
	String name, number, email, address;
	int contactType = 1; // 0, 2 and 3 edit a single SIM number; 4 offers a choice of where to save
	/**
	 * Ordered list of numbers. Index 0 is the primary number and is kept equal to number by the
	 * edit handlers.
	 */
	List<String> phoneNumbers = new ArrayList<String>();
	/**
	 * Set by every edit. When it is true, onBackPressed asks for confirmation before discarding
	 * changes.
	 */
	boolean modified = false;
	/**
	 * Set when a save starts and cleared only when the save fails, because a successful save
	 * finishes the activity.
	 */
	private boolean saving;
	/**
	 * Group id read at load time. -1 means no membership row was found, which makes saving insert
	 * a row instead of updating one.
	 */
	private int originalGroupId = -1;
	/**
	 * Current group choice, replaced by the result returned from ContactGroups.
	 */
	int groupId = -1;
	/**
	 * The number row last tapped, taken from that row's description. The delete and update items
	 * look the number up by this value.
	 */
	String originalNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		invokeType = intent.getIntExtra("InvokeType", 0);
		contactType = intent.getIntExtra("AddcontactType", 1);
		String num = intent.getStringExtra("PhoneNumber");
		String temp = intent.getStringExtra("name");

		// The numbers are added into this activity's own list, so edits change contact.numbers
		// only when a save assigns them back.
		if (invokeType == 1) {
			contact = CallServiceManager.getInstance().getCallListener();
			name = contact.displayName;
			number = contact.phoneNumber;
			phoneNumbers.addAll(contact.numbers);
			email = contact.email;
			address = contact.address;

			// contact.title is used as the contact_id key for the provider queries.
			String contactID = contact.title;
			Cursor cursor = this.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
					"contact_id=? and mimetype=?",
					new String[] {
							contactID,
							"vnd.android.cursor.item/group_membership" },
					null);
			// Only the first membership row is read, so a contact with several groups shows just
			// one of them.
			if (cursor.moveToFirst()) {
				originalGroupId = cursor.getInt(0);
			}
			cursor.close();
			groupId = originalGroupId;
		} else if (!TextUtils.isEmpty(num)) {
			number = num;
			phoneNumbers.add(num);
		}
		// A "name" extra overrides the loaded name, even for an existing contact.
		if (!TextUtils.isEmpty(temp)) {
			name = temp;
		}
		// refreshCallback fills the rows of this first level.
		ItemSpec itemSpec = new ItemSpec(null, this, refreshCallback, refreshCallback);
		itemSpec.setLabels("联系人信息编辑界面", "联系人信息编辑界面");
		pushLevel(this, itemSpec);
	}

	final boolean isSingleNumberMode() {
		return contactType == 0 || contactType == 2 || contactType == 3;
	}

	/**
	 * The flag is set, the items are rebuilt, and then the adapter is notified, so the list shows
	 * the new values.
	 */
	final void markModifiedAndRefresh() {
		modified = true;
		refreshCallback.onTriggered();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the ContactGroups launch in the group case. Cancelled or other
		// results leave groupId unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			groupId = data.getIntExtra("groupId", -1);
			markModifiedAndRefresh();
		}
	}

	@Override
	public void onBackPressed() {
		if (modified) {
			ConfirmDialog.showConfirm(this, "您已对联系人做了修改，确定不保存吗？",
					new ResultListener() {
						@Override
						public void onResult(boolean result) {
							if (result) {
								SpeakManager.getInstance().speakQueued("返回");
								ContactCompose.this.finish();
							}
						}
					});
		} else {
			SpeakManager.getInstance().speakQueued("返回");
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Ignores taps while a save is in progress, so a second tap cannot start a duplicate
		// write.
		if (saving) {
			AppConfig.log("正在保存联系人，请稍后");
			return;
		}

		ListItem item = items.get(pos);
		if (item instanceof MenuItem) {
			MenuItem menuItem = (MenuItem) item;
			switch (menuItem.position) {
			case R.string.delete:
				// This removes the number opened on the previous level. The first remaining number
				// becomes the primary one; if none remain, number is cleared.
				phoneNumbers.remove(originalNumber);
				if (!phoneNumbers.isEmpty()) {
					number = phoneNumbers.get(0);
				} else {
					number = null;
				}
				modified = true;
				goBack(this);
				break;
			// Overwrites the number at its current position. Only position 0 also updates number.
			case R.string.update:
				TextInputDialog.show(
						this,
						getString(R.string.input_contact_phonenumber),
						originalNumber,
						InputType.TYPE_CLASS_PHONE,
						TextInputDialog.defaultRules, new TextResultListener() {
							@Override
							public void onTextResult(String text) {
								int index = phoneNumbers.indexOf(originalNumber);
								phoneNumbers.set(index, text);
								if (index == 0) {
									number = text;
								}
								modified = true;
								goBack(ContactCompose.this);
							}
						});
				break;
			case R.string.contact_name:
				TextInputDialog.show(
						this,
						getString(R.string.input_contact_name),
						name,
						InputType.TYPE_CLASS_TEXT,
						PhoneSimManager.inputValidator, new TextResultListener() {
							@Override
							public void onTextResult(String text) {
								name = text;
								markModifiedAndRefresh();
							}
						});
				break;
			case R.string.contact_number:
				// Captured before either branch, so both the inline dialog and the second-level
				// delete and update items work on the tapped number.
				originalNumber = menuItem.description;
				if (isSingleNumberMode()) {
					TextInputDialog.show(
							this,
							getString(R.string.input_contact_phonenumber),
							originalNumber,
							InputType.TYPE_CLASS_PHONE,
							PhoneSimManager.inputValidator,
							new TextResultListener() {
								@Override
								public void onTextResult(String text) {
									int index = phoneNumbers.indexOf(originalNumber);
									// For a new contact the list can be empty, so the entry is
									// appended and becomes primary. Example: no numbers, enter
									// 123, and the result is phoneNumbers=[123] and number=123.
									if (index < 0) {
										phoneNumbers.add(text);
										number = text;
									} else {
										phoneNumbers.set(index, text);
										if (index == 0) {
											number = text;
										}
									}
									markModifiedAndRefresh();
								}
							});
				} else {
					// The delete and update items on this level are handled by the cases above and
					// return with goBack.
					ItemSpec spec = new ItemSpec(new int[] { R.string.delete,
							R.string.update }, this, null, null);
					spec.setLabels("电话号码操作界面", null);
					pushLevel(this, spec);
				}
				break;
			case R.string.addmorenumber:
				TextInputDialog.show(
						this,
						getString(R.string.input_contact_phonenumber),
						null,
						InputType.TYPE_CLASS_PHONE,
						PhoneSimManager.inputValidator, new TextResultListener() {
							@Override
							public void onTextResult(String text) {
								// Only the first number added becomes primary. Later numbers are
								// just appended.
								if (number == null) {
									number = text;
								}
								phoneNumbers.add(text);
								markModifiedAndRefresh();
							}
						});
				break;
			case R.string.contact_email:
				TextInputDialog.show(
						this,
						getString(R.string.input_contact_email),
						null,
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
						null, new TextResultListener() {
							@Override
							public void onTextResult(String text) {
								email = text;
								markModifiedAndRefresh();
							}
						});
				break;
			case R.string.contact_address:
				TextInputDialog.show(
						this,
						getString(R.string.input_contact_address),
						null,
						InputType.TYPE_CLASS_TEXT,
						null, new TextResultListener() {
							@Override
							public void onTextResult(String text) {
								address = text;
								markModifiedAndRefresh();
							}
						});
				break;
			// invoke_type 2 opens ContactGroups for picking, and the chosen id comes back through
			// onActivityResult.
			case R.string.contact_group: {
				Intent intent = new Intent(this, ContactGroups.class);
				intent.putExtra("invoke_type", 2);
				startActivityForResult(intent, 1);
			}
				break;
			case R.string.addascontacttoloc:
			case R.string.savecontact:
			case R.string.addascontacttosim1:
			case R.string.addascontacttosim2:
				// Set before validation. On any failure the flag is reset after the save block.
				saving = true;
				// The checks run in order: name, then at least one number, then, for card saves
				// only, exactly one number, no email and no address. Example: two numbers and save
				// to card one gives the multiple-number message and no save.
				boolean flag = true;
				if (TextUtils.isEmpty(name)) {
					AppConfig.log("联系人姓名不能为空，请输入联系人姓名！");
					flag = false;
				} else if (phoneNumbers.isEmpty()) {
					AppConfig.log("联系人号码不能为空，请输入联系人号码！");
					flag = false;
				} else if (menuItem.position == R.string.addascontacttosim1
						|| menuItem.position == R.string.addascontacttosim2) {
					if (phoneNumbers.size() > 1) {
						AppConfig.log("您填写了多个号码，无法保存到手机卡上，请删除至一个号码或者保存到手机上");
						flag = false;
					} else if (!TextUtils.isEmpty(email)) {
						AppConfig.log("您填写了邮箱信息，无法保存到手机卡上，请删除邮箱或者保存到手机上");
						flag = false;
					} else if (!TextUtils.isEmpty(address)) {
						AppConfig.log("您填写了地址信息，无法保存到手机卡上，请删除地址或者保存到手机上");
						flag = false;
					}
				}
				boolean ok = false;
				// A do/while(false) block used so that break can jump straight to the ok check,
				// leaving ok false.
				do {
					if (!flag) {
						break;
					}
					// SIM path, taken for single-number contact types or when a card save item was
					// tapped.
					if (isSingleNumberMode() || menuItem.position == R.string.addascontacttosim1
							|| menuItem.position == R.string.addascontacttosim2) {
						int simID = -1;
						// For an existing contact, viewIndex != -1 routes through the
						// PhoneSimManager operator, and -1 routes through SingleSimContactOperate.
						if (invokeType == 1) {
							boolean result;
							if (contact.viewIndex != -1
									&& PhoneSimManager.getSimOperator() != null) {
								int length = 0;
								// IccAdnStore updates by contact id. The listed device signature
								// inserts a new SIM entry, deletes the old contact, and then
								// re-reads the contact id by number and name into contact.title.
								// Any other operator updates in place.
								if (PhoneSimManager.getSimOperator() instanceof IccAdnStore) {
									String contactId = contact.title;
									String name = contact.displayName;
									length = IccAdnStore.updateContact(this, contactId, contact.phoneNumber,
											this.name, this.number);
								} else if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc"
										.equals(DeviceInfo.getDeviceSignature())) {
									Uri uri = PhoneSimManager.getSimOperator().insertContact(
											this.context, name, number, contact.viewIndex);
									if (uri != null) {
										length = ContactList.deleteContact(this, contact);
										Cursor cursor = this.getContentResolver().query(
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												new String[] { "contact_id" },
												"PHONE_NUMBERS_EQUAL(data1,?,0) and display_name=?",
												new String[] { this.number, this.name },
												null);
										if (cursor.moveToNext()) {
											contact.title = cursor.getString(0);
										}
										cursor.close();
									}
								} else {
									length = PhoneSimManager.getSimOperator().updateContact(this,
											contact.displayName, contact.phoneNumber, this.name,
											this.number, contact.viewIndex, contact.sortIndex);
								}
								// The extra name and number update in the phone provider is
								// skipped for HtcPhoneBookStore, IccAdnStore and the listed device
								// signature.
								if (length > 0
										&& !(PhoneSimManager.getSimOperator() instanceof HtcPhoneBookStore)
										&& !(PhoneSimManager.getSimOperator() instanceof IccAdnStore)
										&& !"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc"
												.equals(DeviceInfo.getDeviceSignature())) {
									PhoneCallHelper.updateContactNameAndNumber(this.context,
											contact.title, this.name,
											new String[] { this.number });
								}
								if (length > 0) {
									result = true;
								} else {
									result = false;
								}
							} else if (contact.viewIndex == -1
									&& SingleSimContactOperate.isSimReady(this.context) != null) {
								int length = SingleSimContactOperate.isSimReady(this.context)
										.updateContact(this.context, contact.displayName, contact.phoneNumber, this.name,
												this.number);
								if (length > 0) {
									PhoneCallHelper.updateContactNameAndNumber(this.context,
											contact.title, this.name,
											new String[] { this.number });
								}
								if (length > 0) {
									result = true;
								} else {
									result = false;
								}
							} else {
								SpeakManager.getInstance().speakQueued("sim卡检测错误");
								result = false;
								// Leaves the do block with ok still false and skips the success
								// and failure announcements.
								break;
							}
							// On success only the first entry of contact.numbers is replaced,
							// which matches single-number SIM contacts.
							if (result) {
								SpeakManager.getInstance().speakQueued("编辑成功.");
								contact.displayName = this.name;
								contact.phoneNumber = this.number;
								contact.numbers.set(0, this.number);
								ok = true;
							} else {
								SpeakManager.getInstance().speakQueued("编辑失败，sim已满或着没准备好");
								ok = false;
							}
						} else {
							// contactType 2 or card one gives slot 0, and contactType 3 or card
							// two gives slot 1. Otherwise simID stays -1, which addContact sends
							// to SingleSimContactOperate. Example: contactType 4 and "save to card
							// two" gives 1.
							if (contactType == 2 || menuItem.position == R.string.addascontacttosim1) {
								simID = 0;
							} else if (contactType == 3
									|| menuItem.position == R.string.addascontacttosim2) {
								simID = 1;
							}
							ok = addContact(name, number, simID);
						}
					} else {
						// Phone path: all numbers are passed in list order, with the primary
						// number first.
						String[] numbers = new String[phoneNumbers.size()];
						for (int i = 0; i < phoneNumbers.size(); i++) {
							numbers[i] = phoneNumbers.get(i);
						}
						if (invokeType == 0 || invokeType == 2) {
							ok = PhoneCallHelper.addContact(context, name, email, address, numbers);
							if (ok) {
								SpeakManager.getInstance().speakQueued("添加成功");
								Toast.makeText(ContactCompose.this, "添加成功", Toast.LENGTH_SHORT)
										.show();
								setResult(RESULT_OK);
							} else {
								SpeakManager.getInstance().speakQueued("添加失败");
								Toast.makeText(ContactCompose.this, "添加失败", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (invokeType == 1) {
							ContactItem contactItem = CallServiceManager.getInstance()
									.getCallListener();
							// Replaces the data of the contact whose id is the listener's title. A
							// result greater than 0 counts as success.
							int result = PhoneCallHelper.replaceContactData(context,
									contactItem.title, name, email, address, numbers);
							if (result > 0) {
								SpeakManager.getInstance().speakQueued("编辑成功");
								Toast.makeText(ContactCompose.this, "编辑成功", Toast.LENGTH_SHORT)
										.show();

								contact.displayName = name;
								contact.phoneNumber = phoneNumbers.get(0);
								// After this, contact.numbers refers to the same list object that
								// this activity edits.
								contact.numbers = phoneNumbers;
								contact.email = email;
								contact.address = address;
							} else {
								SpeakManager.getInstance().speakQueued("联系人信息没有修改或者编辑失败");
								Toast.makeText(ContactCompose.this, "联系人信息没有修改或者编辑失败",
										Toast.LENGTH_SHORT).show();
							}
							if (result > 0) {
								ok = true;
							} else {
								ok = false;
							}
						}
					}
				} while (false);

				// After a successful save, the group is adjusted, call history is renamed and the
				// activity finishes with RESULT_OK.
				if (ok) {
					// The group is touched only when one is chosen and it differs from the one
					// loaded.
					if (groupId != -1 && groupId != originalGroupId) {
						String contactID;
						if (contact != null) {
							contactID = contact.title;
						} else {
							// A newly added contact has no ContactItem, so the newest data row
							// whose display name matches the saved name supplies the id.
							Cursor cursor = this.getContentResolver().query(
									ContactsContract.Data.CONTENT_URI,
									new String[] { "contact_id" },
									"display_name=?", new String[] { name }, "_id DESC");
							contactID = cursor.moveToFirst() ? cursor.getString(0) : null;
							cursor.close();
						}
						// An existing membership row is updated in place. Otherwise a new row is
						// inserted against the contact's raw contact id, which is skipped when no
						// contact id was found.
						if (originalGroupId != -1) {
							ContentValues values = new ContentValues();
							values.put("data1", groupId);
							this.getContentResolver().update(ContactsContract.Data.CONTENT_URI,
									values, "contact_id=? and mimetype=?",
									new String[] {
											contactID,
											"vnd.android.cursor.item/group_membership" });
						} else if (contactID != null) {
							ContentValues values = new ContentValues();
							values.put("raw_contact_id", PhoneSimManager.getRawContactId(
									getContentResolver(), contactID));
							values.put("data1", groupId);
							values.put("mimetype",
									"vnd.android.cursor.item/group_membership");
							getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
									values);
						}
					}
					String[] tmpNUms = new String[phoneNumbers.size()];
					for (int i = 0; i < phoneNumbers.size(); i++) {
						tmpNUms[i] = phoneNumbers.get(i);
					}
					// Call history entries for every saved number take the new name.
					CallHistory.updateNameForNumbers(this.context, name, tmpNUms);
					setResult(RESULT_OK);
					finish();
				} else {
					saving = false;
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds all rows from the fields: the name, then either the single number or every number
	 * plus add-number, email and address, then the group, then the save items.
	 */
	private Callback refreshCallback = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			items.add(new ActionItem(R.string.contact_name, getString(R.string.contact_name), name == null ? "" : name));
			if (isSingleNumberMode()) {
				items.add(new ActionItem(R.string.contact_number, getString(R.string.contact_number), number == null ? "" : number));
			} else {
				for (String num : phoneNumbers) {
					items.add(new ActionItem(R.string.contact_number, getString(R.string.contact_number), num == null ? "" : num));
				}
				items.add(new MenuItem(R.string.addmorenumber,
						getString(R.string.addmorenumber)));
				items.add(new ActionItem(R.string.contact_email, getString(R.string.contact_email), email == null ? "" : email));
				items.add(new ActionItem(R.string.contact_address, getString(R.string.contact_address), address == null ? "" : address));
			}
			// groupId -1 matches no group row, so the group row then shows a null title.
			Cursor cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
					new String[] { ContactsContract.Groups.TITLE },
					"deleted=0 and _id=?",
					new String[] { String.valueOf(groupId) }, null);
			String groupName = null;
			if (cursor.moveToFirst()) {
				groupName = cursor.getString(0);
			}
			cursor.close();
			items.add(new ActionItem(R.string.contact_group, getString(R.string.contact_group), groupName));
			// contactType 4 always offers phone save. The card items are added only when a SIM
			// operator is available, the SDK is at most P, and that slot reports SIM_STATE_READY.
			if (contactType == 4) {
				items.add(new MenuItem(R.string.addascontacttoloc, "保存到手机"));
				if (PhoneSimManager.isSimOperatorAvailable(ContactCompose.this)
						&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					int state = PhoneSimManager.getSimState(context, 0);
					if (state == TelephonyManager.SIM_STATE_READY) {
						items.add(new MenuItem(R.string.addascontacttosim1, "保存到卡一"));
					}
					state = PhoneSimManager.getSimState(context, 1);
					if (state == TelephonyManager.SIM_STATE_READY) {
						items.add(new MenuItem(R.string.addascontacttosim2, "保存到卡二"));
					}
				}
			} else {
				items.add(new MenuItem(R.string.savecontact, getString(R.string.savecontact)));
			}
		}
	};

	/**
	 * Refuses when the phone provider already has a row with the same number or display name.
	 * Otherwise it inserts through the slot operator, or through SingleSimContactOperate when
	 * simID is -1, and returns whether a Uri came back.
	 */
	private boolean addContact(String name, String number, int simID) {
		int size = 0;
		Cursor cursor = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"data1 = ? or display_name = ?",
				new String[] { String.valueOf(number), String.valueOf(name) }, null);
		// A null cursor skips the duplicate check and goes straight on to the insert.
		if (cursor != null) {
			size = cursor.getCount();
			if (size > 0) {
				SpeakManager.getInstance().speakQueued(
						"检测到已存在相同号码或名字的联系人，请选择修改或导入联系人");
				cursor.close();
				return false;
			}
			cursor.close();
		}
		Uri uri = null;
		if (simID != -1 && PhoneSimManager.getSimOperator() != null) {
			uri = PhoneSimManager.getSimOperator().insertContact(this, name, number, simID);
		} else if (simID == -1 && SingleSimContactOperate.isSimReady(this.context) != null) {
			uri = SingleSimContactOperate.isSimReady(this.context).insertContact(this, name,
					number);
		} else {
			SpeakManager.getInstance().speakQueued("sim卡检测错误");
			return false;
		}
		boolean ret = uri != null;
		if (ret) {
			SpeakManager.getInstance().speakQueued("添加成功.");
		} else {
			SpeakManager.getInstance().speakQueued("添加失败，sim已满或着没准备好");
		}
		return ret;
	}
}
