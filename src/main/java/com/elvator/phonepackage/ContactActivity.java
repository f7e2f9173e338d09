/*
 * Builds the contacts screen as a stack of spoken list levels, all drawn from the shared items
 * list. Each Callback loader clears and refills items, and the click listeners either start other
 * contact activities or push a new level with pushLevel. The main level holds four menu entries
 * followed by the top contacts from TopContactManager; deeper levels manage top contacts, offer
 * more operations, choose a number or choose a SIM. On Android P and later, onCreate offers once
 * to import SIM contacts when the phone has none with numbers. A broadcast receiver, live only
 * between onResume and onPause, dials the top contact under the gesture cursor.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ProgressTaskDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends CommonStartActivity {
	/**
	 * Whether top contacts speak the extra usage hint. It is loaded from preferences in onCreate
	 * with default true and cleared in onPause, which also stores false, so the shown code lets
	 * the hint play only until the activity first pauses.
	 */
	boolean reportTopContact = false;
	private String reportTopContactPromptKey = "ContactActivity_reportTopContactPrompt";
	
	/**
	 * Loader for the main level, used for both ItemSpec callbacks and rerun from onResume. It
	 * clears items and rebuilds them, so positions 0 to 3 are the four menu entries and top
	 * contacts start at position 4.
	 */
	Callback mainRefresher = new Callback() {
		public void onTriggered() {
			items.clear();
			int[] menuitems = { R.string.search, R.string.viewcontact,
					R.string.addcontact, R.string.contact_manage};
			
			for (int i : menuitems) {
				items.add(new MenuItem(i, getString(i)));
			}
			
			for(TopContactItem item : TopContactManager.getInstance().getContacts()) {
				// Each top contact is wrapped in an anonymous copy so its spoken text reads
				// reportTopContact when it is spoken, not when the list was built.
				items.add(new TopContactItem(item) {
					@Override
					protected String getSpeakString() {
						if (reportTopContact) {
							return "常用联系人" + "," + super.getSpeakString() + ",点击直接拨打电话，添加或删除常用联系人请在更多设置、常用联系人中设置";
						}

						return super.getSpeakString();
					}
				});
			}
		}
	};

	/**
	 * Click handler for the top-contact management level filled by topContactMenuLoader. A top
	 * contact asks for confirmation and is removed; the only other entry, the add item at position
	 * 0, opens ContactList as a picker with request code 11, which onActivityResult handles.
	 */
	AdapterView.OnItemClickListener topContactClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListItem listItem = items.get(position);
			if (listItem instanceof TopContactItem) {
				final TopContactItem item = (TopContactItem) items.get(position);
				ConfirmDialog.showConfirm(ContactActivity.this, "确定移除常用联系人" + item.getItem() + "吗？", new ResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {
							TopContactManager.getInstance().removeContact(item.getContactId());
							// The level is rebuilt from the manager and the adapter notified;
							// otherwise the removed entry would stay on screen.
							topContactMenuLoader.onTriggered();
							adapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				Intent intent = new Intent(ContactActivity.this,
						ContactList.class);
				intent.putExtra("InvokeType", 11);
				startActivityForResult(intent, 11);
			}
		}
	};
	
	/**
	 * Loader for the top-contact management level: one add entry first, then every stored top
	 * contact in the manager's order.
	 */
	Callback topContactMenuLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			items.add(new MenuItem(R.string.add_top_contacts, getString(R.string.add_top_contacts)));
			List<TopContactItem> list = TopContactManager.getInstance().getContacts();
			items.addAll(list);
		}
	};

	/**
	 * Loader for the more-operations level. Each id is added plainly or with a spoken description;
	 * the two SIM import ids are added only when their conditions hold.
	 */
	Callback moreMenuLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			int[] menuitems = { R.string.contact_groups, R.string.top_contact_manage, R.string.contact_cloud_sync,
					R.string.batchdeletecontact, R.string.sim0_contactimport, R.string.sim1_contactimport, R.string.blacklist_contacts_manage};
			
			for (int i : menuitems) {
				if (i == R.string.contact_groups) {
					items.add(new MenuItem(i, getString(i), "可群发短信给群组里的联系人"));
				} else if (i == R.string.top_contact_manage) {
					items.add(new MenuItem(i, getString(i), "添加常用联系人后显示在通讯录主界面上，双击直接拨打该联系人的电话"));
				} else if (i == R.string.sim0_contactimport) {
					// SIM import entries appear only on Android P or later, and only for a slot
					// whose SIM reports SIM_STATE_READY. Each is labelled with that slot's SIM
					// info as a prefix.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PhoneSimManager.getSimState(ContactActivity.this, 0) == TelephonyManager.SIM_STATE_READY) {
						items.add(new MenuItem(R.string.sim0_contactimport, PhoneSimManager.getSimInfo(ContactActivity.this, 0) + getString(R.string.sim0_contactimport)));
					}
				} else if (i == R.string.sim1_contactimport) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PhoneSimManager.getSimState(ContactActivity.this, 1) == TelephonyManager.SIM_STATE_READY) {
						items.add(new MenuItem(R.string.sim1_contactimport, PhoneSimManager.getSimInfo(ContactActivity.this, 1) + getString(R.string.sim1_contactimport)));
					}
				} else {
					items.add(new MenuItem(i, getString(i)));
				}
			}
		}
	};
	
	/**
	 * Request code 11 comes only from the add entry in topContactClickListener. On RESULT_OK the
	 * manager reloads before the management level is rebuilt, so the list shows the picked
	 * contact.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == RESULT_OK) {
			TopContactManager.getInstance().refreshAll(this); // the new top contact's numbers
			topContactMenuLoader.onTriggered();
			adapter.notifyDataSetChanged();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Handles clicks on the main level and also on the more-operations level, because the
	 * contact_manage case passes this listener into its ItemSpec. One switch therefore covers menu
	 * ids from both loaders.
	 */
	AdapterView.OnItemClickListener mainItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			ListItem listItem = items.get(position);
			if (listItem instanceof TopContactItem) {
				com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_43");
				final TopContactItem item = (TopContactItem) listItem;
				final ArrayList<String> numbers = item.getNumbers();
				// A top contact without a number list is dialled straight from getNumber. With a
				// list, a number-chooser level is pushed whose loader lists the numbers and whose
				// click listener dials the chosen one.
				if (numbers == null) {
					PhoneCallHelper.dialWithSimChoice(ContactActivity.this, item.getDisplayName(), item.getNumber());
				} else {
					NumberMenuLoader numberCallback = new NumberMenuLoader(ContactActivity.this, numbers);
					ItemSpec itemSpec = new ItemSpec(null, new NumberClickListener(ContactActivity.this, item), numberCallback, numberCallback);

					itemSpec.setLabels("选择号码界面", "选择号码界面，请选择号码！");
					pushLevel(ContactActivity.this, itemSpec);

				}
			} else if (listItem instanceof MenuItem) {
				switch (((MenuItem) listItem).position) {
				case R.string.viewcontact: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_26");
					Intent intent = new Intent(getApplication(), ContactList.class);
					startActivity(intent);
					break;
				}
				case R.string.addcontact: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_27");
					showAddContactDialog();
					break;
				}
				case R.string.search: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_25");
					Intent intent = new Intent(getApplication(), ContactListSearch.class);
					startActivity(intent);
					break;
				}
				case R.string.top_contact_manage: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_29");
					ItemSpec spec = new ItemSpec(null, topContactClickListener, topContactMenuLoader, topContactMenuLoader);
					spec.setLabels("常用联系人界面", "常用联系人界面");
					pushLevel(ContactActivity.this, spec);
					break;
				}
				case R.string.contact_groups: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_28");
					Intent intent = new Intent(ContactActivity.this, ContactGroups.class);
					startActivity(intent);
					break;
				}
				case R.string.contactexport: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_30");
					Intent intent = new Intent(getApplication(), ContactExport.class);
					startActivity(intent);
					break;
				}
				case R.string.contactimport: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_31");
					Intent intent = new Intent(getApplication(), ContactImport.class);
					startActivity(intent);
					break;
				}
				case R.string.sim0_contactimport: {
					importSimContacts(new int[]{0});
					break;
				}
				case R.string.sim1_contactimport: {
					importSimContacts(new int[]{1});
					break;
				}
				case R.string.contactsetting: {
					SpeakManager.getInstance().speak("实现中");
					break;
				}
				case R.string.contact_cloud_sync: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_32");
					// Opens an activity in another app package through an explicit component. If
					// starting it throws, for example because that app is absent, the failure is
					// only logged and the level stays as it is.
					try {
						Intent i = new Intent("android.intent.action.MAIN");
						i.setData(Uri.parse("dm://synccontact"));
						i.setComponent(new ComponentName("com.elvator.phoneapp",
								"com.elvator.account.CloudServicesActivity"));
						startActivity(i);
					} catch (Exception e) {
						AppConfig.log("请安装新版晨星读屏后再试！");
					}
					break;
				}
				case R.string.batchdeletecontact: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_33");
					Intent intent1 = new Intent(ContactActivity.this,
							ContactList.class);
					intent1.putExtra("InvokeType", 6);
					startActivity(intent1);
				}
				break;
				case R.string.blacklist_contacts_manage: {
					com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_34");
					Intent intent1 = new Intent(ContactActivity.this,
							BlacklistActivity.class);
					startActivity(intent1);
				}
				break;
				case R.string.contact_manage: {
					ItemSpec spec = new ItemSpec(null, this, moreMenuLoader, moreMenuLoader);
					spec.setLabels("更多操作界面", "更多操作界面");
					pushLevel(ContactActivity.this, spec);
				}
				break;
				default:
					break;
				}
			}
		}
	};

	void showAddContactDialog() {
		TextInputDialog.show(this, getString(R.string.input_contact_name), null, InputType.TYPE_CLASS_TEXT,
				PhoneSimManager.inputValidator, new ContactNameListener(this));
	}

	/**
	 * Runs a SimImportTask for the given slots under a progress dialog; {0,1} imports both slots
	 * in one task.
	 */
	void importSimContacts(int[] slots) {
		ProgressTaskDialog.showTask(this, "导入", new SimImportTask(this, slots));
	}

	/**
	 * Pushes a level with an import-both entry (id 0) and one entry per slot, whose clicks start
	 * the matching SimImportTask.
	 */
	void showDualSimChooser() {
		DualSimMenuLoader simMenuLoader = new DualSimMenuLoader(this);
		ItemSpec spec = new ItemSpec(null, new DualSimClickListener(this), simMenuLoader, simMenuLoader);
		spec.setLabels("双卡选择界面", "双卡选择界面");
		pushLevel(this, spec);
	}
	
	/**
	 * Returns true when some phone row matches both the number, compared with PHONE_NUMBERS_EQUAL
	 * rather than as plain text, and exactly the display name. SimImportTask uses it to skip SIM
	 * entries already on the phone.
	 */
	boolean hasContact(String name, String number) {
		StringBuilder selection = new StringBuilder();
		selection.append("PHONE_NUMBERS_EQUAL(").append(
				ContactsContract.CommonDataKinds.Phone.NUMBER).append(", ?, 0)");
		String nameSelection = " and display_name = ?";
		selection.append(nameSelection);

		// Selection arguments bind in order: number for the first placeholder, name for the
		// second.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection.toString(),
				new String[] { number, name }, null);
		try {
			return (cursor.getCount() > 0);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Reports whether the SIM in a slot holds at least one record. It returns false when the slot
	 * has no subscription id (-1), when the record list is empty, or when any reflective step
	 * throws, and true when the first record is non-null.
	 */
	private boolean hasSimContacts(int slot) {
	    boolean hasSimContacts = false;
	    int subId = PhoneCallHelper.getSubIdBySlot(this, slot);
	    if (subId == -1) {
	        return false;
	    }
	    try {
	    	// reads the SIM's ADN records through the hidden IIccPhoneBook service
	    	IBinder binder = PhoneCallHelper.getServiceBinder("simphonebook");

            Class<?> stubClazz = Class.forName("com.android.internal.telephony.IIccPhoneBook$Stub");
            Method asInterface = stubClazz.getMethod("asInterface", IBinder.class);
            Object iccPhoneBookInterface = asInterface.invoke(null, new Object[] { binder });
            Method getAdnRecordsInEf = stubClazz.getMethod("getAdnRecordsInEfForSubscriber",
                    new Class[] { int.class, int.class });
            int efId = 0x6F3A;

            List<?> records = (List<?>) getAdnRecordsInEf.invoke(iccPhoneBookInterface,
                    new Object[] { Integer.valueOf(subId), Integer.valueOf(efId) });
            
            // Only the first record is inspected; the loop breaks right after it.
            for (Object obj : records) {
                hasSimContacts = (obj != null);
                break;
            }
               
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return hasSimContacts;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.analytics.agent.AnalyticsAgent.onEvent(ContactActivity.this, "Phone_24");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		reportTopContact = sp.getBoolean(reportTopContactPromptKey, true);

		ItemSpec spec = new ItemSpec(null, mainItemClickListener, mainRefresher, mainRefresher);
		pushLevel(ContactActivity.this, spec);
		spec.setLabels(getString(R.string.contact_w), getString(R.string.contact_w));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		    final SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(this);
		    // The SIM import prompt is considered only on Android P or later, only while
		    // importSimContactConfirm is still true, and only with at least one active SIM.
		    if (sp1.getBoolean("importSimContactConfirm", true) && PhoneCallHelper.getActiveSimCount(this) > 0) {
		        Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
	                    null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null,
	                    null);
	            int contactPhoneCount = 0;
		        try {
	                contactPhoneCount = cursor.getCount();
	            } finally {
	                cursor.close();
	            }
	            // The SIMs are read only when the HAS_PHONE_NUMBER=1 query counts 0 contacts. Any
	            // contact with a number skips the prompt and leaves the flag set, so a later start
	            // checks again.
	            if (contactPhoneCount <= 0) {
		        final boolean hasSim0 = hasSimContacts(0);
		        final boolean hasSim1 = hasSimContacts(1);
		        if (hasSim1 || hasSim0) {
		            // The flag is cleared before the dialog appears, so whether the user accepts
		            // or declines, the prompt is not offered again.
		            sp1.edit().putBoolean("importSimContactConfirm", false).commit();
		            // Anonymous dialog subclass that queues its own text for speech as soon as it
		            // is created.
		            ConfirmDialog dialog = new ConfirmDialog(this, "检测到存在sim卡联系人，需要导入到手机吗？") {
		                protected void onCreate(Bundle savedInstanceState) {
		                    super.onCreate(savedInstanceState);
		                    SpeakManager.getInstance().speakQueued(getSpokenText());
		                };
		            };
		            dialog.setResultListener(new ResultListener() {
		                @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // Records on both slots lead to the dual-SIM chooser; otherwise
                                // the one slot that had records is imported directly.
                                if (hasSim1 && hasSim0) {
                                    showDualSimChooser();
                                } else if (hasSim1) {
                                    importSimContacts(new int[]{1});
                                } else {
                                    importSimContacts(new int[]{0});
                                }
                            }
                        }
                    });
                    dialog.show();
		        }
		    }
		    }
		}
	}
	
	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	
	/**
	 * Listens for directDialFilter's action. It is registered in onResume and unregistered in
	 * onPause, so it acts only while this activity is in the foreground.
	 */
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Dials only when DeviceInfo.isActive() holds and the item under gestureListView's
            // cursor is a top contact with a non-empty number; any other item makes the broadcast
            // do nothing.
            if (DeviceInfo.isActive()) {
                String name = null;
                String number = null;
                ListItem currentItem = gestureListView.getCurrentItem();
                if (currentItem != null && (currentItem instanceof TopContactItem)) {
                    TopContactItem topContact = (TopContactItem) currentItem;
                    name = topContact.getDisplayName();
                    number = topContact.getNumber();
                }
                if (!TextUtils.isEmpty(number)) {
                    PhoneCallHelper.dialWithSimChoice(ContactActivity.this, name, number);
                }
            }
        }
    };
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both the field and the stored preference turn false here, ending the top-contact hint
		// for this and later sessions.
		reportTopContact = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putBoolean(reportTopContactPromptKey, false).commit();
		
		unregisterReceiver(directDialReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver(directDialReceiver, directDialFilter);
		
		// The main list is rebuilt only at level 1, and only when refreshAll returns true; deeper
		// levels keep their loaded items.
		if (level == 1) {
			if (TopContactManager.getInstance().refreshAll(this)) {
				mainRefresher.onTriggered();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
