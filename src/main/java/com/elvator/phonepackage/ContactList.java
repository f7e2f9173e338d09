/*
 * Shows the device contacts as a spoken, gesture-driven list whose behaviour is chosen by the
 * "InvokeType" extra: browsing opens a per-contact action menu, selection modes collect contacts
 * for an SMS, a bulk delete or a return to the caller, and other modes pick one contact to call,
 * text, return or add to the top contacts. onCreate reads the extras and calls loadContacts, which
 * shows a blocking progress dialog and runs ContactListTask. queryContacts fills two shared
 * cursors: contactCursor with phone-number rows and groupCursor with one row per contact, both
 * sorted by display name. buildContact merges them at one position into a ContactItem, and
 * replaceDummy uses it to swap list rows whose isDummy is set for real contacts. Deeper screens
 * (action menu, number picker, blacklist manager) are pushed with pushLevel and refilled by
 * Callback refreshers, which all rewrite the shared items list and depend on currentContact.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.AppUtils;
import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.EffectType;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人列表界面
 */
public class ContactList extends ListTouchFormActivity {
    
    /**
     * Default projection for the phone-number query when no SIM operator supplies one.
     * buildContact looks columns up by name (NUMBER, CONTACT_ID), so another projection works as
     * long as it keeps those columns.
     */
    private static final String[] CONTACT_COLUMNS = new String[] { 
    	Phone._ID,
    	Phone.CONTACT_ID,
        Phone.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.TIMES_CONTACTED,
        Contacts.CONTACT_PRESENCE,
        Contacts.PHOTO_ID,
        Contacts.LOOKUP_KEY, 
        Phone.NUMBER
    };
    
    /**
     * Being static, this list outlives the activity and is shared by every instance; onCreate
     * clears it so each new screen starts with nothing selected. Invoke type 6 ignores it and
     * keeps selection in each row's own selected flag instead.
     */
    public static final ArrayList<ContactItem> selectedContacts = new ArrayList<ContactItem>();
    /**
     * Mode from the "InvokeType" extra. 0 and 10 browse and open the action menu, 11 adds a top
     * contact, 2 calls, 4 returns a contact_id, 5 opens SMS compose with smsContent; 1, 3, 6, 7, 8
     * and 9 are the selection modes listed by isContactMode.
     */
    int invokeType = 0;
    /**
     * -1 means no group filter; any value >= 0 makes queryContacts restrict the list to that
     * group's members, or with invokeType 8 to contacts in no group.
     */
    int groupId = -1;
    /**
     * Search text placed directly into SQL selections by queryContacts; null or empty means no
     * search. Both writers strip it to letters, digits and CJK characters first.
     */
    String searchName = null;
	String smsContent;
    private boolean nativeSmsSend = false; 
    boolean nativePhoneCall = false;
    /**
     * Phone-number rows, one per number, sorted by Phone.DISPLAY_NAME; buildContact moves it to
     * the same position as groupCursor and scans forward from there.
     */
    Cursor contactCursor = null;
    /**
     * One row per contact holding id, display name and custom ringtone, in that column order,
     * which buildContact reads by index 0, 1 and 2.
     */
    Cursor groupCursor = null;
    
    ContactItem emptyContact = new ContactItem(this);
    /**
     * The contact whose menu is open; set by contactItemClickListener and read by every menu
     * handler, refresher and onActivityResult branch.
     */
    ContactItem currentContact;
    
	/**
	 * Refills the list with one MenuItem per number of currentContact, numbered 0, 1, 2 in
	 * getAllNumbers order, so a click position in numberClickListener indexes getAllNumbers
	 * directly.
	 */
	Callback numberRefresher = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			int i = 0;				
			for (String number : currentContact.getAllNumbers()) {
				items.add(new MenuItem(i++, number));
			}
		}
	};
	
	/**
	 * The menu string id chosen before a number is known; selectNumberAction switches on it once
	 * the number picker or the single-number shortcut supplies one.
	 */
	int pendingAction;
	/**
	 * Relies on numberRefresher having listed the numbers in getAllNumbers order, so position 2
	 * picks the third number.
	 */
	OnItemClickListener numberClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    String number = currentContact.getAllNumbers().get(position);
		    selectNumberAction(number);
		}
	};
    
	/**
	 * Handles the per-contact action menu and is reused as the listener of the multi-number
	 * blacklist screen, so a row is either a BlacklistToggleItem or a MenuItem whose position
	 * field holds a string resource id used as the action key.
	 */
	OnItemClickListener menuClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A disabled toggle pushes the block-type chooser built from menuItems with a
			// BlacklistClickListener for that number; an enabled toggle removes the number from
			// the blacklist and swaps the row in place for a disabled toggle.
			if (items.get(position) instanceof BlacklistToggleItem) {
				BlacklistToggleItem item = (BlacklistToggleItem) items.get(position);
				if (!item.enabled){
					BlacklistClickListener listener = new BlacklistClickListener(ContactList.this, item.title);
	                ItemSpec spec = new ItemSpec(menuItems, listener, null, null);
	                spec.setLabels("黑名单拦截类型选择界面", getString(R.string.blacklist_contacts_type_desc));
	                pushLevel(ContactList.this, spec);				
				}
				else{
					// As everywhere in this file, getInstance is called with this activity before
					// each static BlacklistDatabase query, and its result is not kept.
					BlacklistDatabase.getInstance(ContactList.this);
					// A negative return counts as failure and leaves the row untouched; on success
					// blacklistSwitches and the row are both updated so a later blacklistRefresher
					// run shows the same state.
					if(BlacklistDatabase.deleteByNumber(item.title) < 0){
                    	SpeakManager.getInstance().speak("移除黑名单失败！");
                    }else{
                    	blacklistSwitches.put(item.title, false);
						SpeakManager.getInstance().speak("移除黑名单成功！");
						items.set(position, 
					           		  new BlacklistToggleItem(ContactList.this, item.title, null, false));
					    adapter.notifyDataSetChanged();
                    }
				}
			} else {
				// position_ is a string resource id, not a row index, which is why the switch
				// below uses R.string constants as cases.
				int position_ = ((MenuItem) items.get(position)).position;
				switch (position_) {
				case R.string.blacklist_menu_manage:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_42");
					SpeakManager speak = SpeakManager.getInstance();
					// blacklistSwitches is filled by actionMenuRefresher only for contacts with
					// several numbers. When it is empty, a disabled toggle for the primary number
					// is appended to the current menu rather than opening the manager screen.
					if (blacklistSwitches == null || blacklistSwitches.size() == 0) {
						speak.speak("没有可管理的黑名单号码！");
						items.add(new BlacklistToggleItem(ContactList.this, 
		                		  currentContact.getPhoneNumber(), null, false));
		                adapter.notifyDataSetChanged();
					} else {
						SpeakManager.getInstance().speakQueued("多号码黑名单管理界面");
						// The manager screen reuses menuClickListener and is filled by
						// blacklistRefresher with one toggle per entry of blacklistSwitches.
						ItemSpec spec = new ItemSpec(null, menuClickListener,
								blacklistRefresher, blacklistRefresher);
			            spec.setLabels("多号码黑名单管理界面", "多个号码的黑名单管理界面");
			            pushLevel(ContactList.this, spec);
					}
					break;
				case R.string.contactedit:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_37");
					// AddcontactType is 0 when the contact has a SIM slot index (viewIndex >= 0)
					// and 1 otherwise; missing name, email and address are fetched through
					// DeviceInfo and cached on currentContact before the editor starts, and its
					// result comes back as request code 1.
					Intent editIntent = new Intent(getApplication(), ContactCompose.class);
					editIntent.putExtra("InvokeType", 1);
					if (currentContact.getViewIndex() >= 0) {
						editIntent.putExtra("AddcontactType", 0);
					} else {
						editIntent.putExtra("AddcontactType", 1);
					}
					if (currentContact.getDisplayName() == null) {
						currentContact.setDisplayName(DeviceInfo.getContactName(context,
								Long.valueOf(currentContact.getContactId()).longValue()));
					}
					if (currentContact.getEmail() == null) {
						currentContact.setEmail(DeviceInfo.getContactEmail(context,
								currentContact.getContactId()));
					}
					if (currentContact.getAddress() == null) {
						currentContact.setAddress(DeviceInfo.getContactAddress(context,
								currentContact.getContactId()));
					}
					CallServiceManager.getInstance().setCallListener(currentContact);
					startActivityForResult(editIntent, 1);
					break;
				case R.string.contactsendmessage:
				// Every call and SMS action takes one path: the action is stored in pendingAction,
				// then a number-picker screen is pushed when the contact has more than one number,
				// or the primary number goes straight to selectNumberAction.
				case R.string.contactmakecall:
				case R.string.contactsendmessagenative:
				case R.string.contactmakecallnative:
                case R.string.callwithsim1:
                case R.string.callwithsim2:				
					pendingAction = position_;
					if (currentContact.getAllNumbers().size() > 1) {
						ItemSpec spec = new ItemSpec(null, numberClickListener, numberRefresher, numberRefresher);
			            spec.setLabels("选择号码界面", "选择号码界面，请选择号码！");
			            pushLevel(ContactList.this, spec);
					} else {
						selectNumberAction(currentContact.getPhoneNumber());
					}
					break;
				case R.string.contactringtone:
					// Request code 7; the picked ringtone URI is stored in onActivityResult.
					Intent intent2 = new Intent(ContactList.this,
							RingtonePickerActivity.class);
					startActivityForResult(intent2, 7);
					break;
				case R.string.top_contacts:
					// toggleContact flips membership in the top contacts; the action menu is
					// rebuilt at once and the adapter notified so the list matches the new state.
					TopContactManager manager=TopContactManager.getInstance();
					manager.toggleContact(currentContact);
					actionMenuRefresher.onTriggered();
					adapter.notifyDataSetChanged();
					break;
				case R.string.contactdelete:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_38");
					// Only a confirmation is started here, with request code 0; the deletion
					// itself runs in onActivityResult when the dialog returns RESULT_OK.
					Intent intent = new Intent(getApplication(),
							DialogActivity.class);
					intent.putExtra("PromptString", "确定删除"
							+ currentContact.getDisplayTitle() + "吗？");
					startActivityForResult(intent, 0);
					break;
				case R.string.copy_contaxt:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_39");
					// Name and primary number are joined with no separator, so a name "X" with
					// number "111" copies as "X111".
					AppUtils.copyToClipboard(currentContact.getDisplayName()+currentContact.getPhoneNumber(), ContactList.this);
					Toast.makeText(ContactList.this, "已复制", Toast.LENGTH_SHORT).show();
					SpeakManager.getInstance().speak("已复制");
					break;
				case R.string.share_contaxt:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_40");
					try{
						// Any exception from building or starting the chooser, for example when no
						// activity can handle it, is reported by voice instead of being raised.
						Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,currentContact.getPhoneNumber());
						shareIntent.setType("text/plain");
						shareIntent=Intent.createChooser(shareIntent, "选择分享途径");
						startActivity(shareIntent);
					}catch(Exception e){
						SpeakManager.getInstance().speak("没有分享途径！");
					}
					break;
				case R.string.contactdetail:
					AnalyticsAgent.onEvent(ContactList.this, "Phone_41");
					// Two texts are built in step: sb joins fields with ';' and marks each number
					// with "[n1]", while snsb puts one field per line; snsb is what
					// ContentDetailEditor is launched with.
					StringBuilder sb = new StringBuilder();
					StringBuilder snsb = new StringBuilder();
					// Email and address are loaded lazily and cached on currentContact, so the
					// trim checks below and later menu actions reuse them without another query.
					if (currentContact.getEmail() == null) {
						String email = DeviceInfo.getContactEmail(context,
								currentContact.getContactId());
						currentContact.setEmail(email);
					}
					if (currentContact.getAddress() == null) {
						String address = DeviceInfo.getContactAddress(context,
								currentContact.getContactId());
						currentContact.setAddress(address);
					}
					if (currentContact.getDisplayName().trim().length() > 0) {
						sb.append("姓名:");
						sb.append(currentContact.getDisplayName());

						snsb.append("姓名:");
						snsb.append(currentContact.getDisplayName());
						snsb.append('\n');
					}
					for (String item : currentContact.getAllNumbers()) {
						sb.append(";电话号码:");
						sb.append("[n1]" + item);

						snsb.append("电话号码:");
						snsb.append(item);
						snsb.append('\n');
					}
					if (currentContact.getEmail().trim().length() > 0) {
						sb.append(";Email地址:");
						sb.append(currentContact.getEmail());

						snsb.append("Email地址:");
						snsb.append(currentContact.getEmail());
						snsb.append('\n');
					}
					if (currentContact.getAddress().trim().length() > 0) {
						sb.append(";地址:");
						sb.append(currentContact.getAddress());

						snsb.append("地址:");
						snsb.append(currentContact.getAddress());
						snsb.append('\n');
					}
                	// A viewIndex >= 0 means the contact is stored on a SIM. With a DualSimHelper
                	// operator, viewIndex is compared to the subscription id of slot 1, and a
                	// match means card two; otherwise viewIndex itself is the slot, where 1 means
                	// card two. A negative viewIndex means the phone.
                	if ( currentContact.getViewIndex() >= 0){
                		int i = currentContact.getViewIndex();
                		if ( PhoneSimManager.getSimOperator() instanceof DualSimHelper){
             	        int sim2 = PhoneCallHelper.getSubIdBySlot(ContactList.this, 1);
             	        if (currentContact.getViewIndex() == sim2 )
             	    	    i = 1;
             	        else 
             	    	    i = 0;
                		}
                		if (i == 1){
                	        sb.append(";存在卡二上");
                	        snsb.append("存在卡二上");
                		} else {
                	        sb.append(";存在卡一上");
                	        snsb.append("存在卡一上");                			
                		}
                	} else {
                        sb.append(";存在手机上");
                        snsb.append("存在手机上");
                	}
					ContentDetailEditor.launchWithContent(ContactList.this,
							snsb.toString(), "");
					break;
				default:
					break;
				}
			}
		}
	};
    
	/**
	 * Rebuilds the manager screen with one toggle per number; blocked numbers carry their block
	 * type from the database. Rows follow HashMap iteration order, not the order of getAllNumbers.
	 */
	Callback blacklistRefresher = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			for (Entry<String, Boolean> entry : blacklistSwitches.entrySet()) {
				String number = entry.getKey();
				if (entry.getValue()){
					BlacklistDatabase.getInstance(ContactList.this);
					String blockType = BlacklistDatabase.getBlockType(number);
				    items.add(new BlacklistToggleItem(ContactList.this, number, blockType, true));
				}
				else{
				    items.add(new BlacklistToggleItem(ContactList.this, number, null, false));
				}
			}
		}
    };
    
    /**
     * The three block-type string ids offered on the chooser screen pushed for a disabled toggle.
     */
    int[] menuItems = {
  				R.string.blacklist_contacts_type_tele,
		        R.string.blacklist_contacts_type_msg,
		        R.string.blacklist_contacts_type_all};
    /**
     * Number to blocked flag for the current multi-number contact; actionMenuRefresher rebuilds it
     * and menuClickListener clears entries when a number is unblocked.
     */
    Map<String, Boolean> blacklistSwitches = new HashMap<String, Boolean>();
    
    /**
     * Builds the action menu for currentContact. Native call and SMS entries are dropped when
     * isHideNativeOperate is set, the ringtone entry appears only while the device is active, and
     * the menu ends with either a single blacklist toggle (one number) or a manage entry (several
     * numbers).
     */
    Callback actionMenuRefresher = new Callback() {
		@Override
		public void onTriggered() {
		    items.clear();
			// This local array shadows the items field, so rows are added through
			// ContactList.this.items.
			int[] items = { R.string.contactmakecall,
					R.string.contactsendmessage,
					R.string.contactmakecallnative,
					R.string.contactsendmessagenative,
					R.string.contactedit, R.string.contactdelete,
					R.string.copy_contaxt, R.string.share_contaxt,
					R.string.contactdetail, R.string.contactringtone, R.string.top_contacts };

			for (int item : items) {
				if ((item == R.string.contactmakecallnative ||
					 item == R.string.contactsendmessagenative) && 
					 PhoneCallHelper.isHideNativeOperate()){
					continue;
				}
				if ( item == R.string.contactmakecall ){
					// With two SIMs and no default SIM ("sim_default" still -1) the single call
					// entry becomes two, one per slot, each prefixed by that slot's SIM info; with
					// a default set, one call entry is shown.
					int sim = SpeakManager.getInstance().getInt("sim_default", -1);
					if (PhoneCallHelper.hasDualSim(ContactList.this) && sim == -1) {
						ContactList.this.items.add(new MenuItem(R.string.callwithsim1,
								                                PhoneSimManager.getSimInfo(ContactList.this, 0) + 
								                                getString(R.string.callwithsim1) + currentContact.getDisplayTitle()));
						ContactList.this.items.add(new MenuItem(R.string.callwithsim2,
								                                PhoneSimManager.getSimInfo(ContactList.this, 1) + 
								                                getString(R.string.callwithsim2) + currentContact.getDisplayTitle()));
					} else {
						ContactList.this.items.add(new MenuItem(item,
								getString(item, currentContact.getDisplayTitle())));
					}
				} else if (item == R.string.contactringtone) {
					// The ringtone entry appears only when DeviceInfo.isActive(); an empty
					// ringtone shows the system ringtone title.
					if (DeviceInfo.isActive()) {
						String title = "系统来电铃声";
						if (!TextUtils.isEmpty(currentContact.getRingtone())) {
							Uri uri = Uri.parse(currentContact.getRingtone());
							title = PhoneSimManager.getTitleFromUri(
									ContactList.this, uri);
						}
						 ContactList.this.items.add(new MenuItem(item,
								getString(item), title));
					}
				} else {
					 ContactList.this.items.add(new MenuItem(item, getString(item,
							currentContact.getDisplayTitle())));
				}
			}
			// For exactly one number its blocked state shows as a toggle in this menu; for
			// several, blacklistSwitches is refreshed first and only a manage entry is added, so
			// the manager screen opens with current flags.
			if (currentContact.getAllNumbers().size() == 1){
				BlacklistDatabase.getInstance(ContactList.this);
				if (BlacklistDatabase.isBlocked(currentContact.getPhoneNumber(), -1)) {
					BlacklistDatabase.getInstance(ContactList.this);
					String blockType = BlacklistDatabase.getBlockType(currentContact.getPhoneNumber());
					 ContactList.this.items.add(new BlacklistToggleItem(ContactList.this, 
					                                                                 currentContact.getPhoneNumber(), 
					                                                                 blockType, true));
				} else {
					 ContactList.this.items.add(new BlacklistToggleItem(ContactList.this, 
					                                                    currentContact.getPhoneNumber(), null, false));
				}
			} else {
				blacklistSwitches.clear();
				for (String number : currentContact.getAllNumbers()) {
					BlacklistDatabase.getInstance(ContactList.this);
					if (BlacklistDatabase.isBlocked(number, -1)) {
						blacklistSwitches.put(number, true);
					} else {
						blacklistSwitches.put(number, false);
					}
				}
				 ContactList.this.items.add(new MenuItem(R.string.blacklist_menu_manage, 
				                                                          getString(R.string.blacklist_menu_manage)));
			}
		}
    };
    
    /**
     * Click handler of the top-level list. Contact rows either toggle selection in selection modes
     * or act according to invokeType; MenuItem rows are the select-all, unselect-all or search
     * header.
     */
    OnItemClickListener contactItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (items.get(position) instanceof ContactItem) {
                ContactItem contact = (ContactItem) items.get(position);            	
            	if (isContactMode()) {
                    toggleSelectionFor(contact);
            	} else {
            		currentContact = contact;
            		// currentContact is set first, because the menu screens, the number picker and
            		// the confirm callback below all read it rather than the local contact.
            		switch (invokeType) {
            		case 0:
            		case 10:
                        ItemSpec spec = new ItemSpec(null, menuClickListener,
                                actionMenuRefresher, actionMenuRefresher);
                        spec.setLabels(getString(R.string.contactlistmenu_w), getString(R.string.contactlistmenu_w) + "，该界面是个列表界面，自上而下排布的是编辑联系人、呼叫联系人、给联系人发送短信、删除联系人和查看联系人信息共五个列表项。选中后单击，分别进入对应的界面，请您根据语音提示做对应的操作。");
            		    pushLevel(ContactList.this, spec);
            			break;
            		case 11:
            			// Invoke type 11 asks for confirmation, adds the contact to the top
            			// contacts and returns RESULT_OK to the caller.
            			ConfirmDialog.showConfirm(ContactList.this,
							"确认添加常用联系人吗？", new ResultListener() {

								@Override
								public void onResult(boolean yes) {
									if (yes) {
										TopContactManager manager = TopContactManager
												.getInstance();
										manager.toggleContact(currentContact);
										setResult(RESULT_OK);
										finish();
									}
								}
							});
            			break;
            		case 2:
            			// With NativePhoneCall the system dialer opens with the primary number;
            			// otherwise the call follows the same number-picker path as the menu's
            			// call action.
            			if (nativePhoneCall){
        					SpeakManager.getInstance().markDirty();
            			    Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneNumber()));
            			    startActivity(intent2);
            			} else  {
        					pendingAction = R.string.contactmakecall;
							if (currentContact.getAllNumbers().size() > 1) {
								ItemSpec itemspec = new ItemSpec(null, numberClickListener, numberRefresher, numberRefresher);
								itemspec.setLabels("选择号码界面", "选择号码界面，请选择号码！");
								pushLevel(ContactList.this, itemspec);
							} else {
								selectNumberAction(contact.getPhoneNumber());
							}
            			}
            			break;
            		case 4:
            			// Returns the chosen contact_id to the caller with result code -1, the
            			// value of RESULT_OK.
            			Intent intent1 = new Intent();
		            	intent1.putExtra("contact_id", contact.getContactId());
		            	setResult(-1, intent1);
		            	finish();
		            	break;
            		case 5:
        				// Opens SmsCompose for the primary number with the text received in the
        				// "SmsContent" extra.
        				Intent intent = new Intent(getApplication(), SmsCompose.class);
        				intent.putExtra("InvokeType", 1);
        				intent.putExtra("PhoneNumber", currentContact.getPhoneNumber());
        				intent.putExtra("SmsContent", smsContent);
        				startActivity(intent);
        				break;
            		default:
            			break;
            		}
            	}
            } else if (items.get(position) instanceof MenuItem){
                MenuItem menuItem = (MenuItem) items.get(position);
                // Select all turns the header into unselect all. Here all is fixed to true, so in
                // mode 7 every contact is added to selectedContacts, a dummy row without the
                // duplicate check real contacts get; other modes set each row's own flag.
                if (menuItem.position == R.string.select_all) {
                	menuItem.position = R.string.unselect_all;
                	menuItem.item = getString(R.string.unselect_all);
                	boolean all = true;
                	for (ListItem item : items) {
                		if (item instanceof ContactItem) {
                			ContactItem contact = (ContactItem) item;
                    		if (invokeType == 7) {
                    			if (all) {
                                    if (contact.isDummy || !selectedContacts.contains(contact)) selectedContacts.add(contact);
                    			} else {
                                    selectedContacts.remove(contact);
                    			}
                    		} else {
                                contact.setSelected(all);
                    		}
                		}
                	}
					SpeakManager.getInstance().speakQueued("已全部选中");
					adapter.notifyDataSetChanged();
                } else if (menuItem.position == R.string.unselect_all) {
                	menuItem.position = R.string.select_all;
                	menuItem.item = getString(R.string.select_all);           	
                	boolean all = false;
                	for (ListItem item : items) {
                		if (item instanceof ContactItem) {                		
                			ContactItem contact = (ContactItem) item;
                    		if (invokeType == 7) {
                    			if (all) {
                                    selectedContacts.add(contact);
                    			} else {
                                    selectedContacts.remove(contact);
                    			}
                    		} else {
                                contact.setSelected(all);
                    		}
                		}
                	}
					SpeakManager.getInstance().speakQueued("已取消全部选中");
					adapter.notifyDataSetChanged();
                } else if (menuItem.position == R.string.search) {
                	// The dialog's text becomes searchName and the list is reloaded with type 4.
                	TextInputDialog.show(ContactList.this, "请输入号码、姓名或拼音首字母",
                			null, 1, PhoneSimManager.inputValidator, new TextResultListener() {					
						@Override
						public void onTextResult(String text) {
							// the search text is put into SQL selections, so keep only letters, digits and CJK characters
							ContactList.this.searchName = TextUtils.isEmpty(text) ? text
									: text.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
							loadContacts(4);
						}
					});
                }
            }
        }
    };
    
    /**
     * Shown while ContactListTask runs; cancelLoading dismisses it.
     */
    ProgressDialog progressDialog = null;
	private ContactListTask loadTask = null;
    /**
     * Read by onBackPressed: at level 2 with this set, back is handled by the base class instead
     * of goBack.
     */
    boolean contactsLoaded = false;

    private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
    
	/**
	 * Registered only while the activity is resumed. In browse modes (0 and 10), when the focused
	 * row is a real contact, it dials that contact's primary number with SIM choice; the broadcast
	 * is ignored while DeviceInfo.isActive() is false.
	 */
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!DeviceInfo.isActive()) {
				return;
			}
			String name = null;
			String phoneNumber = null;
			ListItem item = gestureListView.getCurrentItem();
			if (item != null && (invokeType == 0 || invokeType == 10)) {
				if (item instanceof ContactItem && !isContactMode()) {
                    ContactItem contact = (ContactItem) item;
                    name = contact.getDisplayName();
                    phoneNumber = contact.getPhoneNumber();
				} 
			}
			if (!TextUtils.isEmpty(phoneNumber)) {
    			PhoneCallHelper.dialWithSimChoice(ContactList.this, name, phoneNumber);
    		}
		}    		
	};
    
    /**
     * Queries the contact row by id and deletes it through its lookup URI; the return value is the
     * delete count of the last row handled, and onActivityResult treats exactly 1 as success. An
     * exception on a row is printed and leaves the count unchanged. The SIM copy is also removed:
     * through the SIM operator when viewIndex is not -1, or through the single-SIM helper when
     * only sortIndex is set.
     */
    public static int deleteContact(Context context, ContactItem contact) {
    	String contactId = contact.getContactId();
        int deleted = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, 
                                       null, Contacts._ID + "="
                                       + contactId, null, null);
        while (cursor != null && cursor.moveToNext()) {
        	try {
	            String lookupKey = cursor.getString(cursor.getColumnIndex(
	                            Contacts.LOOKUP_KEY));
	            Uri uri = Uri.withAppendedPath(
	            		Contacts.CONTENT_LOOKUP_URI,
	                            lookupKey);
	            deleted = resolver.delete(uri, Contacts._ID + "="
	                            + contactId, null);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        if (cursor != null) {
            cursor.close();
        }
        if ( contact.getViewIndex() != -1 ) {
            if( PhoneSimManager.getSimOperator() != null) {
        	    PhoneSimManager.getSimOperator().deleteContact(context, contact.getDisplayName(), contact.getPhoneNumber(), 
        			contact.getViewIndex(), contact.getSortIndex());
            }
        } else if (contact.getSortIndex() != -1) {
        	if ( SingleSimContactOperate.isSimReady(context) != null ) {
        		// The repeated isSimReady call's result is not used; the delete below is a static
        		// call.
        		SingleSimContactOperate.isSimReady(context);
        		SingleSimContactOperate.deleteContact(context, contact.getDisplayName(), contact.getPhoneNumber());
        	}
        }
        return deleted;
    }

    /**
     * Reads id, name and ringtone from groupCursor at position, then scans contactCursor from the
     * same position, collecting numbers whose CONTACT_ID matches and stopping at the first other
     * contact after a match. If no match is found, the numbers come from a direct Phone query by
     * contact id. viewIndex and sortIndex are set per number, so the last number's values remain.
     * An empty number is added when none was found.
     */
    private ContactItem buildContact(int position) {
        groupCursor.moveToPosition(position);
        String contactId = groupCursor.getString(0);
        String displayName = groupCursor.getString(1);
        String ringtone = groupCursor.getString(2);
        contactCursor.moveToPosition(position);
        int contactNumberIndex = contactCursor.getColumnIndex(Phone.NUMBER);
        int contactIdIndex = contactCursor.getColumnIndex(Phone.CONTACT_ID);
        ContactItem contact = new ContactItem(this, contactId, displayName, ringtone);
        boolean valid = false;
        do {            
        	// Rows of other contacts ahead of the first match are skipped; once a match has been
        	// seen, the first mismatch ends the scan.
        	if (contactId.equals(contactCursor.getString(contactIdIndex))) {
        		String number = contactCursor.getString(contactNumberIndex);
        		if (!TextUtils.isEmpty(number)) {
                    // Spaces and hyphens are removed, so "138-0000 1111" becomes "13800001111".
                    number = number.replaceAll("[ -]", "");
					int i = -1;
					int index = -1;
					try {
						if ( PhoneSimManager.getSimOperator() != null ) {
        		    	    i = PhoneSimManager.getSimOperator().getSlotIndex(contactCursor);
        		    	    index = PhoneSimManager.getSimOperator().getIndexFromCursor(contactCursor);
        				} else if ( SingleSimContactOperate.isSimReady(ContactList.this) != null ) {
        					index = SingleSimContactOperate.isSimReady(ContactList.this).getSlotIndex(contactCursor);
						}
        		    } catch (Exception e) {
        		    	PhoneSimManager.initSimOperator(ContactList.this, true);
        				e.printStackTrace();
        				index = -1;
        			}		            			
        			contact.addNumber(number);
        			contact.setViewIndex(i);
        			contact.setSortIndex(index);
        		}
                valid = true;                
            }
            else if (valid){        
                break;
            }
        } while (contactCursor.moveToNext());
        // Fallback when the scan found no phone row for this contact in contactCursor: all its
        // numbers are read with a fresh query.
        if (!valid) {
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
            		null, Phone.CONTACT_ID + " = " + contactId, null, null);
            while (cursor.moveToNext()) {
            	String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        		if (!TextUtils.isEmpty(number)) {
                    number = number.replaceAll("[ -]", "");
            		contact.addNumber(number);
            		try {
            			int i = -1;
            			int index = -1;
            			if ( PhoneSimManager.getSimOperator() != null ) {
            		    	i = PhoneSimManager.getSimOperator().getSlotIndex(cursor);
            				index = PhoneSimManager.getSimOperator().getIndexFromCursor(cursor);
            			} else if (SingleSimContactOperate.isSimReady(ContactList.this) != null) {
            			    index = SingleSimContactOperate.isSimReady(ContactList.this).getSlotIndex(cursor);
            			}
            			contact.setViewIndex(i);
            			contact.setSortIndex(index);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
        		}
            }
            cursor.close();
        }
        if (contact.getPhoneNumber() == null) {
        	contact.addNumber("");
        }
        return contact;
    }

    /** The full contact of cursor row position, for ContactListTask. */
    static ContactItem getItem(ContactList list, int position) {
        return list.buildContact(position);
    }

    /** The single search hit's menu acts on list row 0: that row is filled with the real contact first. */
    static void prepareContactMenu(ContactList list) {
        // replaceDummy(0, 1) fills row 0 from cursor position 0 when no header precedes the
        // contacts; in its header modes it shifts to row 1 and still reads cursor position 0.
        list.replaceDummy(0, 1);
    }

    /** After a reload (type 2) the rows are rebuilt and the contact list is shown again. */
    final void onContactsLoaded(ContactList list) {
        // Passes level - 1, the number of screens pushed above the top list.
        list.popLevels(list, list.level - 1);
    }

    /**
     * Builds extra OR clauses for an all-digit search of at most 13 characters, matching numbers
     * stored with spaces or hyphens. The first group takes 1 to 4 digits and the rest are cut into
     * groups of 4; for "12345678901", start 3 gives "123 4567 8901" and start 1 gives "1 2345 6789
     * 01". Each variant, plus the raw input, is matched both with spaces and with hyphens. The
     * result starts with "or ", so it must follow another condition.
     */
    private static String buildSearchClause(String name) {
    	int start = 1;
    	//remove duplicate
    	Set<String> set = new HashSet<String> ();
    	set.add(name);
    	if (name.length() == 1) {
    		set.add(name);
    	}
    	// At most four first-group lengths are tried, fewer for short input; "12" yields "1 2" and
    	// "12 " trimmed to "12".
    	int maxStart = Math.min(4, name.length());
        while (start <= maxStart) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(name.substring(0, start));
        	sb.append(' ');
        	if (name.length() - start > 4) {
        		sb.append(name.substring(start, start + 4));
        		sb.append(' ');
        		if (name.length() - start - 4 > 4) {
            		sb.append(name.substring(start + 4, start + 4 + 4));
            		sb.append(' ');
            		sb.append(name.substring(start + 4 + 4));
        		} else {
            		sb.append(name.substring(start + 4));
        		}
        	} else {
        		sb.append(name.substring(start));
        	}
        	set.add(sb.toString().trim());
            start++;
        }
        StringBuilder sb = new StringBuilder();
        Object[] array = set.toArray(); 
        for (Object item : array) {
        	String name_ = (String) item;
            sb.append("or ");
            sb.append("data1 like '%" + name_ + "%' ");
            sb.append("or ");
            sb.append("data1 like '%" + name_.replace(' ', '-') + "%' ");
        }
        return sb.toString();
    }

    /**
     * Walks the rows in list order and keeps those in selectedContacts. A dummy row is rebuilt
     * from cursor position i - 1 (row 0 is the header) and written back into both lists. With
     * includeNames the result is "name,number;" per contact, such as "X,111;Y,222;"; without, it
     * is the names joined by commas, for the confirmation prompt.
     */
    private String getSelectedNumbers(boolean includeNames) {
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < items.size(); i++) {
    		Object item = items.get(i);
    		if (item instanceof ContactItem) {
    			ContactItem contact = (ContactItem) item;
    			int j = selectedContacts.indexOf(contact);
    			if (j == -1) {
    				continue;
    			}
        		if (contact.isDummy) {
        			contact = buildContact(i - 1);
                    selectedContacts.set(j, contact);
                    items.set(i, contact);
        		}
        		if (includeNames) {
        			sb.append(contact.getDisplayName() + "," + contact.getPhoneNumber() + ";");
        		} else {
        			if (sb.length() > 0) {
        				sb.append(",");
        			}
        			sb.append(contact.getDisplayName());
        		}
    		}
    	}
        return sb.toString();
    }

    @SuppressLint("InlinedApi") 
    private static String buildSortKeyClause(String enName, String space) {
    	enName = enName.toLowerCase(Locale.ENGLISH);
    	StringBuilder sb = new StringBuilder();
        for (int i = 0; i < enName.length(); i++) {
        	sb.append(enName.substring(i, i + 1) + space);
        }
        String matchOne = sb.toString().trim();
        sb = new StringBuilder();
        sb.append("sort_key like '" + matchOne + "%' ");
        sb.append("or ");
        sb.append("sort_key like '% " + matchOne + "%'");
        return sb.toString();
    }

    /**
     * Type 3 speaks the deleting message, any other type the loading message. Types used in this
     * file are 1 (first load), 2 (reload after delete or edit), 3 (delete selection) and 4
     * (search). The dialog cannot be cancelled by touch; back cancels the task and closes the
     * activity, and touches or key releases repeat the message by voice.
     */
    private void loadContacts(int type) {
    	final String message;
    	if (type == 3) {
    		message = "正在删除联系人";
    	} else {
    		message = "正在加载联系人列表";
    	}
        progressDialog = new ProgressDialog(this) {
        	@Override
        	public boolean dispatchTouchEvent(MotionEvent ev) {
        		SpeakManager.getInstance().speak(message);
        		return super.dispatchTouchEvent(ev);
        	}

        	@Override
        	public void onBackPressed() {
        		super.onBackPressed();
        		cancelLoading();
        		finish();
        	}
        	
        	@Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                SpeakManager.getInstance().speak(message);
                return super.onKeyUp(keyCode, event);
            }
        };
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);        
        progressDialog.show();
        loadTask = new ContactListTask(this);
        loadTask.execute(type);
    }

    /**
     * Queries with the SQL selection first; when it finds nothing and a search is active, it
     * retries through Phone.CONTENT_FILTER_URI. An exception in the retry is swallowed and the
     * first count is returned.
     */
    int countContacts() {
        int count = 0;
        count = queryContacts(false);
        if (count <= 0 && !TextUtils.isEmpty(searchName)) {
        	try {
                count = queryContacts(true);
        	} catch (Exception e) {
        	} 
        }
        return count;
    }
    
    /**
     * Also called at the start of every query, so each new query replaces both cursors.
     */
    private void closeCursors() {
        if (contactCursor != null && !contactCursor.isClosed()){
            contactCursor.close();
        }
        if (groupCursor != null && !groupCursor.isClosed()){
            groupCursor.close();
        }
    }

    final void cancelLoading() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * These modes select contacts rather than acting on one; clicks toggle selection and the
     * confirm key or gesture 4 finishes the selection.
     */
    final boolean isContactMode() {
    	return invokeType == 1 || invokeType == 3 || invokeType == 6 || invokeType == 8 || invokeType == 7 || invokeType == 9;
    }

    /**
     * Modes 1, 3 and 7 ask to confirm an SMS to the selected names (request 5); mode 6 asks to
     * confirm the bulk delete (request 6); any other mode returns RESULT_OK at once.
     */
    final void confirmAction() {
    	Intent intent = null;
    	if (invokeType == 1 || invokeType == 3 || invokeType == 7) {
    		intent = new Intent(this, DialogActivity.class);
    		intent.putExtra("PromptString", String.format(Locale.ENGLISH, "确定给：%s发送短信吗?", getSelectedNumbers(false)));
    		startActivityForResult(intent, 5);
    	} else if (invokeType == 6) {
    		intent = new Intent(this, DialogActivity.class);
    		intent.putExtra("PromptString", String.format(Locale.ENGLISH, "确定删除所有选中的联系人吗?"));
    		startActivityForResult(intent, 6);
    	} else {
    		setResult(RESULT_OK);
    		finish();
    	}
    }
    
    /**
     * Mode 6 checks each row's own selected flag; the other modes check the static
     * selectedContacts. An empty selection is announced by voice before false is returned.
     */
    final boolean hasSelection() {
		boolean hasSelection = false;
		if (invokeType == 6) {
			for (ListItem item : items) {
				if (item instanceof ContactItem) {
					if (((ContactItem) item).isSelected()) {
						hasSelection = true;
						break;
					}
				}
			}
		} else {
			hasSelection = !selectedContacts.isEmpty();
		}
		if (!hasSelection) {
			SpeakManager.getInstance().speak("你未选中任何联系人,请选择联系人！");
		}
		return hasSelection;
    }
    
	@Override
    protected final void announceSelection() {
		if (level == 1) {
	        if (invokeType == 0 || invokeType == 10) {
	        	announceCount(getString(R.string.contactlist_w), "个联系人");
	        } else {
	        	announceCount(getString(R.string.selectcontact_w), "个联系人");
	        }
		} else if (level > 1) {
			ItemSpec spec = stackFrames.get(level - 1);
			if (spec.title != null && spec.title.length() > 0) {
				SpeakManager.getInstance();
				SpeakManager.speakNow(this, spec.title);
			}
		}
    }
	
	@Override
	public final void announceCount(String message, String suffix) {
		int count = items.size();
		if (level == 1 && count > 0 && items.get(0) instanceof MenuItem) {
			--count;
		}
		SpeakManager.getInstance();
		SpeakManager.speakNow(this, message + ",共" + count + suffix);
	}
	
	@Override
	protected final void replaceDummy(int from, int to) {
		if (contactCursor == null || contactCursor.isClosed()) {
			finish();
		} else {
			int j = from;
			if (invokeType == 6 || invokeType == 7 || (invokeType == 11 || invokeType == 2) && 
					TextUtils.isEmpty(searchName)) {
				if (from == 0) {
					++from;
				}
				j = from - 1;
			}
			int i = from;
			do {
				if (items.get(i).isDummy) {
					ContactItem contact1 = (ContactItem) items.get(i);
					boolean selected = contact1.isSelected();
					ContactItem contact2 = buildContact(j);
					contact2.setSelected(selected);
					items.set(i, contact2);
					int selectedIndex = selectedContacts.indexOf(contact1);
					if (selectedIndex != -1) {
						selectedContacts.set(selectedIndex, contact2);
					}
				}
				i++;
				j++;
			} while (i < to);
		}		
	}
	
	/**
	 * Runs the action stored in pendingAction for the chosen number; a value not listed does
	 * nothing.
	 */
	private void selectNumberAction(String phoneNumber) {
		Intent intent = null;
		switch (pendingAction) {
		case R.string.contactsendmessage:
			AnalyticsAgent.onEvent(ContactList.this, "Phone_36");
			intent = new Intent(getApplication(), SmsCompose.class);
			intent.putExtra("InvokeType", 3);
			intent.putExtra("PhoneNumber", phoneNumber);
			startActivity(intent);
			break;
		case R.string.contactmakecall:
			AnalyticsAgent.onEvent(ContactList.this, "Phone_35");
    		PhoneCallHelper.dialWithSimChoice(ContactList.this, currentContact.getDisplayName(), phoneNumber);
			break;
		case R.string.contactsendmessagenative:			
			intent = new Intent(getApplication(), SmsCompose.class);
			intent.putExtra("InvokeType", 3);
			intent.putExtra("PhoneNumber", phoneNumber);
			intent.putExtra("NativeSmsSend", true);
			startActivity(intent);
			break;
		case R.string.contactmakecallnative:
			SpeakManager.getInstance().markDirty();
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
			break;
		case R.string.callwithsim1:
			AnalyticsAgent.onEvent(ContactList.this, "Phone_35");
			PhoneCallHelper.startVoiceCallSelect(ContactList.this, phoneNumber, 0);
			break;
		case R.string.callwithsim2:
			AnalyticsAgent.onEvent(ContactList.this, "Phone_35");
			PhoneCallHelper.startVoiceCallSelect(ContactList.this, phoneNumber, 1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Mode 6 flips the row's own flag and resets the header, cast from row 0, to select all. Other
	 * modes flip the contact's membership in selectedContacts and set the header to unselect all
	 * only when every contact row is selected; with 5 rows including the header, 4 selections give
	 * unselect all. The change is spoken with the contact's name.
	 */
	private void toggleSelectionFor(ContactItem contact){
		boolean selected = false;
		if (invokeType == 6) {
			selected = !contact.isSelected();
			contact.setSelected(selected);
			MenuItem item = (MenuItem) items.get(0);
			if (item.position != R.string.select_all) {
        	    item.position = R.string.select_all;
        	    item.item = getString(R.string.select_all);           	
			}
		} else {
			selected = !selectedContacts.contains(contact);
			if (selected) {
				selectedContacts.add(contact);
			} else {
				selectedContacts.remove(contact);
			}
			if (items.get(0) instanceof MenuItem) {
				boolean all = selectedContacts.size() == items.size() - 1;
	            MenuItem item = (MenuItem) items.get(0);
	            item.position = all ? R.string.unselect_all
						: R.string.select_all;
				item.item = getString(item.position);
			}				
		}
		SpeakManager.getInstance().speak(
				(selected ? "选中" : "取消选中") + contact.getDisplayName());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the phone-row selection from the search, mode 4's account exclusion, the group filter
	 * and mode 11's top-contact exclusion, then fills contactCursor. Returns 0 when no phone rows
	 * match; otherwise the row count of groupCursor, which is restricted to the same contacts, or
	 * to the group's members.
	 */
	private int queryContacts(boolean filter){
		
        closeCursors();

        ContentResolver resolver = context.getContentResolver();        
        String select = null;
        if (!TextUtils.isEmpty(searchName)) {
            StringBuilder sb = new StringBuilder();
            // A search matches the provider's number comparison against the text, the display
            // name, the sort key letters and, for digit-only input of at most 13 characters, the
            // spaced and hyphenated number variants.
            sb.append("PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ", '" + searchName + "', 0) ");
            sb.append("or ");
            sb.append("display_name like '%" + searchName + "%' ");
            sb.append("or ");
            sb.append(buildSortKeyClause(searchName, "% _ "));
            String patternStr = searchName;
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(patternStr);
            sb.append(isNum.matches() && searchName.length() <= 13 ? buildSearchClause(searchName) : "");
            select = sb.toString();
        } else if (invokeType == 4) {
			// Without a search, mode 4 drops rows of that account type and keeps rows that have no
			// account type.
			select = "account_type <> 'com.anddroid.contacts.sim' or account_type is null";
		}

        if (groupId >= 0) {
	        // invokeType 8 lists contacts with a phone number that belong to no group: every
	        // contact id that has a group-membership row is excluded. When no such row exists,
	        // every contact with a phone number is listed.
	        if (invokeType == 8) {
	            Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
	            		new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME},
		                                            "mimetype=? and has_phone_number=1",
		                                            new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
		                null);
	            if (c.getCount() > 0) {
	            	StringBuilder sb = new StringBuilder();
	            	sb.append("_id not in (");
	            	int idIndex = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
					boolean start = true;
	            	while (c.moveToNext()) {
	            		String id = c.getString(idIndex);
	            		if (start) {
	            			start = false;
	            		} else {
	            			sb.append(",");
	            		}
	            		sb.append(id);
	            	}
	            	sb.append(")");
	            	sb.append(" and has_phone_number=1");
		        	select = sb.toString();
	            } else {
	            	select = "has_phone_number=1";
	            }
	            c.close();
	            // When touch is enabled, LIMIT 10 keeps at most ten contacts in groupCursor;
	            // contactCursor below has no limit.
	            String sort = Contacts.DISPLAY_NAME + 
	    				(TouchFormActivity.touchEnabled ? " COLLATE LOCALIZED ASC LIMIT 10" :
		            		" COLLATE LOCALIZED ASC");
		        groupCursor = resolver.query(Contacts.CONTENT_URI, 
		                			new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE}, 
		                			select, null, sort);
	        } else {
	            // Group members are the Data rows of the group-membership type whose data1 equals
	            // groupId; an empty group returns 0 before the phone query runs.
	            groupCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
	                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE},
	                    "data1=? and mimetype=? and has_phone_number =1",
	                    new String[]{String.valueOf(groupId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
		                            Contacts.DISPLAY_NAME + 
		                            (TouchFormActivity.touchEnabled ? " COLLATE LOCALIZED ASC LIMIT 10" :
			                            " COLLATE LOCALIZED ASC"));
	            if (groupCursor.getCount() <= 0) {
	                return 0;
	            }
	            // Restricts the phone rows to the group's contact ids. The loop leaves groupCursor
	            // after its last row; buildContact repositions it with moveToPosition.
	            StringBuilder sb = new StringBuilder();
	            sb.append(ContactsContract.Data.CONTACT_ID + " in (");
		        int idIndex = groupCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
		        boolean start = true;
		        while (groupCursor.moveToNext()) {
		            String id = groupCursor.getString(idIndex);
		            if (start) {
		                start = false;
		            } else {
		            	sb.append(",");
		            }
		            sb.append(id);
		        }
		        sb.append(")");
	        	select = sb.toString();
	        }
        }
        
        Uri uri = Phone.CONTENT_URI;
        if (filter) {
        	// The filter URI does its own matching on searchName, so the SQL selection is dropped
        	// for this attempt.
        	uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(searchName));
        	select = null;
        }
        
        if (invokeType == 11) {
        	// Mode 11 lists only contacts not yet among the top contacts; an existing selection is
        	// wrapped in parentheses so the added AND applies to all of it.
        	StringBuilder sb = new StringBuilder();
        	if (!TextUtils.isEmpty(select)) {
        	    sb.append("(" + select + ") and ");
        	}
        	sb.append("contact_id not in (");
        	// 过滤掉常用联系人
        	TopContactManager manager = TopContactManager.getInstance();
        	List<TopContactItem> contacts = manager.getContacts();
        	boolean start = true;
        	for (TopContactItem contact : contacts) {
				String id = contact.getContactId();
        		if (start) {
        			start = false;
        		} else {
        			sb.append(",");
        		}
        		sb.append(id);
        	}
        	sb.append(")");
        	select = sb.toString();
        } 
        
        String[] cols_ = CONTACT_COLUMNS;
        // A SIM operator supplies its own projection; if that query throws, the operator is
        // re-initialized and the query is retried once with its new projection, or with
        // CONTACT_COLUMNS when none remains.
        if( PhoneSimManager.getSimOperator() != null) {
        	cols_ = PhoneSimManager.getSimOperator().getProjection();
        	try {
	            contactCursor = resolver.query(uri, cols_, 
		                                        select, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        	} catch (Exception e) {
        		PhoneSimManager.initSimOperator(ContactList.this, true);
        		if (PhoneSimManager.getSimOperator() != null) {
        			cols_ = PhoneSimManager.getSimOperator().getProjection();
        		} else {
        			cols_ = CONTACT_COLUMNS;
        		}
                contactCursor = resolver.query(uri, cols_, 
                        select, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        	}
        } else {
        	
        	if ( SingleSimContactOperate.isSimReady(ContactList.this) != null )
        		cols_ = SingleSimContactOperate.isSimReady(ContactList.this).getProjection();
        	contactCursor = resolver.query(uri, cols_, 
                    select, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");        	
        }
        int count = 0;
        if (contactCursor.getCount() <= 0) {
        	count = 0;
        } else if (groupId >= 0) {
        	count = groupCursor.getCount();
        } else {
            String select_ = null;
            // When phone rows were filtered, groupCursor is limited to their contact ids so both
            // cursors describe the same contacts in display-name order. The loop leaves
            // contactCursor after its last row, which buildContact resets with moveToPosition.
            if (select != null || filter) {
                boolean start = true;
                StringBuilder sb = new StringBuilder();
                sb.append(Contacts._ID + " in (");
		        int idIndex = contactCursor.getColumnIndex(Phone.CONTACT_ID);
		        while (contactCursor.moveToNext()) {
		            String id = contactCursor.getString(idIndex);
		            if (start) {
		                start = false;
		            } else {
		            	sb.append(",");
		            }
		            sb.append(id);
		        }
		        sb.append(")");
		        sb.append(" and has_phone_number=1");
		        select_ = sb.toString();
            } else {
            	select_ = Contacts.HAS_PHONE_NUMBER + "=1";
            }
            groupCursor = resolver.query(Contacts.CONTENT_URI, 
                                         new String[] {
                                        	 Contacts._ID, 
                                		 Contacts.DISPLAY_NAME, 
                                		 Contacts.CUSTOM_RINGTONE }, 
                                         select_, null, 
                                         Contacts.DISPLAY_NAME + 
                                         (TouchFormActivity.touchEnabled ? " COLLATE LOCALIZED ASC LIMIT 10" :
                                        	 " COLLATE LOCALIZED ASC"));
            count = groupCursor.getCount();
        }
        return count;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				int result = deleteContact(context, currentContact);
				// Only a delete count of exactly 1 reloads the list; 0 or more than one is
				// announced as failure.
				if (result == 1) {
					SpeakManager.getInstance().speakQueued(
							getString(R.string.deleteok));
					loadContacts(2);
				} else {
					SpeakManager.getInstance().speakQueued(
							getString(R.string.deletefailed));
				}
			} else {
				SpeakManager.getInstance().speak(
						getString(R.string.canceldelete));
			}
			break;
		case 1:
			// The edited contact may sort elsewhere now: the rows are rebuilt, not only the cursors.
			if (resultCode == RESULT_OK) {
				loadContacts(2);
			}
        	break;
		case 5:
			if (resultCode == RESULT_OK) {
				// Modes 1 and 7 open SmsCompose with the "name,number;" list; mode 3 returns the
				// same list to its caller under "PhoneNumberFromContactList".
				if (invokeType == 1 || invokeType == 7) {
    				Intent intent = new Intent(getApplication(), SmsCompose.class);
    				intent.putExtra("InvokeType", 5);
    				intent.putExtra("NativeSmsSend", nativeSmsSend);
    				intent.putExtra("PhoneNumber", getSelectedNumbers(true));
    				startActivity(intent);
    				finish();
				} else if (invokeType == 3) {
					Intent intent = new Intent();
					intent.putExtra("PhoneNumberFromContactList", getSelectedNumbers(true));
					setResult(-1, intent);
					finish();
				}
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				loadContacts(3);
			}
			break;
		case 7:
			// A result with no PICKED_URI stores a null ringtone, so the rebuilt menu shows the
			// system ringtone title.
			if (data != null) {
				Uri pickedUri = data
						.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");

				String uri = null;
				if (pickedUri != null) {
					uri = pickedUri.toString();
				}
				PhoneSimManager.setContactRingtone(this, uri,
						currentContact.getContactId());
				currentContact.setRingtone(uri);
				SpeakManager.getInstance().speakQueued("设置成功");
				actionMenuRefresher.onTriggered();
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
    	if (level == 1) {
    		if (invokeType == 3) {
                setResult(RESULT_CANCELED);
                finish();
    		} else {
                SpeakManager.getInstance().speakQueued("返回");
    			finish();
    		}
    	} else if (level == 2 && contactsLoaded) {
    		super.onBackPressed();
    	} else {
            SpeakManager.getInstance().speakQueued("返回");
    		goBack(this);
    	}
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if ( !CallServiceManager.getInstance().isCallActive() ){
    		DeviceInfo.attachActivity(this);
    		DeviceInfo.attachContext(this);
    		SettingsStore.setFilePath(this.getFilesDir().getAbsolutePath()
        			+ "/config.data");
            SpeakManager.getInstance().initAccessibility(this);
    		CallServiceManager.getInstance().markCallActive();
		}
		if (DeviceInfo.isPackageInstalled(this, getPackageName()) && DeviceInfo.isPackageInstalled(this, "com.elvator.phoneapp")) {
			bindService(SpeakManager.newServiceIntent(), CallServiceManager.speakConnection, BIND_AUTO_CREATE);
		}
		if ( CallServiceManager.getInstance().getCallService() == null ) {
		    Intent intent = new Intent();
		    intent.setClass(this, PhoneCallService.class);
		    startService(intent);
		}
		selectedContacts.clear();
		Intent intent = this.getIntent();
		invokeType = intent.getIntExtra("InvokeType", 0);
		groupId = intent.getIntExtra("GroupId", -1);
		if (invokeType == 3 || invokeType == 5) {
			this.smsContent = intent.getStringExtra("SmsContent");
        }
	    searchName = intent.getStringExtra("Uname");
	    if (!TextUtils.isEmpty(searchName)) {
	    	searchName = searchName.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
	    }
        nativeSmsSend = intent.getBooleanExtra("NativeSmsSend", false);
        nativePhoneCall = intent.getBooleanExtra("NativePhoneCall", false);
        // The gesture registered under 4 runs the same confirm path as holding the confirm key.
        gestureListView.setGestureListener(4, new GestureListener() {
    		
    		@Override
    		public void onGesture(MotionEvent event, GestureEvent gestureEvent) {
            	if (hasSelection()) {
            		confirmAction();
        		}
    		}
    	});
        loadContacts(1);
    }
	
    @Override
    protected void onDestroy() {
    	// Cursors are closed and any running load cancelled before unbinding. unbindService throws
    	// when the connection was never bound, and that exception is ignored.
    	closeCursors();
    	cancelLoading();
    	try {
    		unbindService(CallServiceManager.speakConnection);
    	} catch (Exception e) {
    		
    	}
        super.onDestroy();
    }
    
    int keyPressCount = 0;
    boolean keyHeld = false;
    boolean pendingConfirm = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (isContactMode() && (keyCode == TouchFormActivity.getConfirmKeyCode() || keyCode == KeyEvent.KEYCODE_ENTER)) {
    		keyPressCount++;
    		if (keyPressCount >= 10 && !keyHeld) {
    			keyHeld = true;
    			SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_NAV_RIGHT);
    			if (hasSelection()) {
    				SpeakManager.getInstance().speak("请松开按键进行下一步操作！");
    				pendingConfirm = true;
    			}			
    			return true;
    		} else {
                return super.onKeyDown(keyCode, event);
    		}
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (isContactMode()) {
    		if (keyCode == TouchFormActivity.getConfirmKeyCode() || keyCode == KeyEvent.KEYCODE_ENTER) {
    			if (keyHeld) {
    				if (pendingConfirm) {
    					confirmAction();
    				}
    				keyPressCount = 0;
        			keyHeld = false;
        			pendingConfirm = false;
    				return true;
    			}
    		}
			keyPressCount = 0;
			keyHeld = false;
			pendingConfirm = false;
    	}
    	return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        // The receiver is unregistered here because onResume registers it each time. Leaving while
        // ContactListTask is still running finishes the activity.
        super.onPause();
        this.unregisterReceiver(directDialReceiver);
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			finish();
		}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(directDialReceiver, directDialFilter);
    }
}
