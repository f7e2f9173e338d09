/*
 * Shows the device call log as a spoken, level-based list. handleIntent reads the InvokeType extra
 * and picks one of five views, then pushes a list level. In the new-missed view that level's
 * callback loads fully built rows; in the other views it loads entries merged by number and type.
 * Tapping an entry stores it in selectedRecord and pushes an action menu built by menuBuilder,
 * which menuClickListener carries out. Delete actions set deleteSelection and deleteFilter, then
 * open a confirm dialog with request code 1, and onActivityResult deletes and decides whether to
 * reload, go back or finish. The shared cursor field is filled by refreshCursor or
 * loadRecordsForNumber and read by replaceDummy, so list positions must match cursor rows.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvator.common.AppUtils;
import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.phonearea.GetLocationByNumber;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class CallHistory extends CommonStartActivity {

	/**
	 * Set in handleIntent from PhoneCallHelper.getActiveSimCount and passed to getSlotDes whenever
	 * a row's SIM label is built.
	 */
	int simSlot = 0;

	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new Handler() {
		public final void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Keyed by "number,type", with rejected calls folded into missed. It is cleared at the start
	 * of each loadCallRecords, so repeated calls from one number collapse into a single counted
	 * entry.
	 */
	Map<String, MergedCallHistoryItem> groupedEntries = new HashMap<String, MergedCallHistoryItem>();
	/**
	 * refreshCursor and loadRecordsForNumber close the previous cursor before replacing it.
	 * replaceDummy reads it later to fill placeholder rows, so it must stay open while a group
	 * view is shown.
	 */
	Cursor cursor = null;

	/**
	 * Entry the user last tapped; every menu action and single-row delete reads it, so it must be
	 * set before menuBuilder or menuClickListener runs.
	 */
	CallLogItem selectedRecord = null;
	String promptTitle = "";
	/**
	 * Where clause used by the delete in onActivityResult; null there deletes every call-log row.
	 */
	String deleteSelection = null;
	/**
	 * Where clause counted after a delete to decide whether the current list still has rows; null
	 * counts all rows.
	 */
	String deleteFilter = null; 

	Callback menuBuilder = new Callback() {
		// Rebuilds the current level's items from selectedRecord and invokeType, skipping options
		// that do not apply to the record or view.
		public final void onTriggered() {
			items.clear();
			int[] glp_te = {
					R.string.callfromlog,
					R.string.sendsmsfromlog,
					R.string.callfromlognative,
					R.string.sendsmsfromlognative,
					R.string.addcontact,
					R.string.calllogingroup,
					R.string.copy_number,
					R.string.add_to_blacklist,
					R.string.deletecalllog,
					R.string.deleteallfrom,
					R.string.deleteall,
					R.string.clearallmissingcall
			};
			// Appended to the dial and text labels so the spoken option names the caller.
			String name = selectedRecord.getDisplayName();
			for (int p : glp_te) {
				if(p == R.string.addcontact){
					if(selectedRecord.showNumber){
						items.add(new MenuItem(p, getString(p)));
					}
				}
				else if(p == R.string.callfromlog){
					// -1 is the fallback when sim_default is unset. Only then, on a dual-SIM
					// phone, are two dial entries offered, each prefixed with that SIM's info.
					int default_sim = SpeakManager.getInstance().getInt("sim_default", -1);
					if(PhoneCallHelper.hasDualSim(CallHistory.this) && default_sim == -1){
						items.add(new MenuItem(R.string.callwithsim1, PhoneSimManager.getSimInfo(CallHistory.this, 0) + getString(R.string.callwithsim1) + name));
						items.add(new MenuItem(R.string.callwithsim2, PhoneSimManager.getSimInfo(CallHistory.this, 1) + getString(R.string.callwithsim2) + name));
					}
					else{
						items.add(new MenuItem(p, getString(p) + name));
					}
				}
				else if(p == R.string.callfromlognative){
					if(!PhoneCallHelper.isHideNativeOperate()){
						items.add(new MenuItem(p, getString(p) + name));
					}
				}
				else if(p == R.string.deleteall){
					if(invokeType == 4){
						items.add(new MenuItem(p, getString(p) + getString(R.string.acceptcalls)));
					}
					else if(invokeType == 5){
						items.add(new MenuItem(p, getString(p) + getString(R.string.dialedcalls)));
					}
					else if(invokeType == 3){
						items.add(new MenuItem(p, getString(p) + getString(R.string.missingcalls)));
					}
					else if(invokeType == 1){
						items.add(new MenuItem(p, "删除" + getString(R.string.allcalls)));
					}
				}
				else if(p == R.string.deleteallfrom){
					if(invokeType == 4){
						promptTitle = "删除来自" + selectedRecord.name + "的所有已接电话";
						items.add(new MenuItem(p, promptTitle));
					}
					else if(invokeType == 5){
						promptTitle = "删除给" + selectedRecord.name + "的所有已拨电话";
						items.add(new MenuItem(p, promptTitle));
					}
					else if(invokeType == 3){
						promptTitle = "删除来自" + selectedRecord.name + "的所有未接电话";
						items.add(new MenuItem(p, promptTitle));
					}
					else if(invokeType == 1){
						promptTitle = "删除与" + selectedRecord.name + "的所有通话记录";
						items.add(new MenuItem(p, promptTitle));
					}
				}
				else if(p == R.string.sendsmsfromlog){
					items.add(new MenuItem(p, getString(p) + "给" + name));
				}
				else if(p == R.string.sendsmsfromlognative){
					if(!PhoneCallHelper.isHideNativeOperate()){
						items.add(new MenuItem(p, getString(p) + "给" + name));
					}
				}
				else if(p == R.string.clearallmissingcall){
					if(invokeType == 2){
						items.add(new MenuItem(p, getString(p)));
					}
				}
				else if(p == R.string.deletecalllog){
					// Single-row deletion is offered in the new-missed view, or for a merged entry
					// standing for exactly one call, because the delete targets one row id.
					if(invokeType == 2
							|| (selectedRecord instanceof MergedCallHistoryItem && ((MergedCallHistoryItem) selectedRecord).count == 1)){
						items.add(new MenuItem(p, getString(p)));
					}
				}
				else if(p == R.string.calllogingroup){
					// In group view each entry is a single row, so the option appears for every
					// entry outside view 2; in merged lists only merged entries get it.
					if(inGroupView){
						if(invokeType != 2){
							items.add(new MenuItem(p, getString(p)));
						}
					}
					else{
						if(invokeType != 2 && selectedRecord instanceof MergedCallHistoryItem){
							items.add(new MenuItem(p, getString(p)));
						}
					}
				}
				else if (p == R.string.viewcalllogfrom) {
					promptTitle = "查看所有与" + selectedRecord.name + "相关的通话记录";
					items.add(new MenuItem(p, promptTitle));
				}
				else if (p == R.string.add_to_blacklist) {
					// Without a number the entry counts as not blocked, so the add option is
					// shown.
					boolean isNotBlock = true;
					if(selectedRecord.number != null){
						BlacklistDatabase.getInstance(CallHistory.this);
						isNotBlock = !BlacklistDatabase.isBlocked(selectedRecord.number, -1);
					}
					if(isNotBlock){
						items.add(new MenuItem(p, getString(p)));
					}
					else{
						BlacklistDatabase.getInstance(CallHistory.this);
						String block_type = BlacklistDatabase.getBlockType(selectedRecord.number);
						// When the block type is known it is attached to the remove item and
						// appended to the spoken text.
						if(block_type != null){
							items.add(new MenuItem(R.string.remove_to_blacklist, getString(R.string.remove_to_blacklist), block_type){
								@Override
								protected String getSpeakString() {
									return getString(R.string.remove_to_blacklist) + ",当前选择：" + block_type;
								}
							});
						}
						else{
							items.add(new MenuItem(R.string.remove_to_blacklist, getString(R.string.remove_to_blacklist)));
						}
					}
				}
				else{
					items.add(new MenuItem(p, getString(p)));
				}
			}
		}
	};

	AdapterView.OnItemClickListener listClickListener
	= new AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListItem item = items.get(position);
			// Only call-log entries open the menu; other item kinds are ignored.
			if (item instanceof CallLogItem) {
				selectedRecord = (CallLogItem) item;
				// In the new-missed view opening an entry clears NEW on that one row. The record's
				// simSlot value serves as the row id here and in confirmDeleteRecord.
				if(invokeType == 2){
					markCallRead(selectedRecord.simSlot);
				}
				// In the missed view, every still-new missed or rejected call from that number is
				// marked read.
				if(invokeType == 3){
					markMissedCallsRead(selectedRecord.number);
				}
				// menuBuilder is passed in both callback slots, so the menu is always built from
				// the current selectedRecord.
				ItemSpec frame = new ItemSpec(null, menuClickListener, menuBuilder, menuBuilder);
				frame.setLabels(getString(R.string.callhistory_menu_w), getString(R.string.callhistory_menu_w) + "，该界面是个列表界面，自上而下排布的是呼叫号码、发送短信给 、原生态呼叫号码、原生态发送短信给、添加为联系人到本机、从通话记录中删除、删除所有来之某某的已接/未接的电话、删除所有已接/未接电话、查看通话信息共九个列表项。 选中后单击，分别进入对应的界面，根据语音提示做对应的操作。 添加为联系人到手机列表项，仅当选中的通话记录是电话号码（即未知电话)，才会显示。");
				pushLevel(CallHistory.this, frame);
			}
		}
	};

	AdapterView.OnItemClickListener menuClickListener
	= new AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			MenuItem menu_item = (MenuItem)items.get(position);
			// Each menu item's position holds the string id it was created with, so these cases
			// match the ids used in menuBuilder.
			switch(menu_item.position){
			case R.string.callfromlog:
				PhoneCallHelper.dialWithSimChoice(CallHistory.this, selectedRecord.name, selectedRecord.number);
				break;
			case R.string.sendsmsfromlog:
			{
				Intent intent = new Intent(getApplication(), SmsCompose.class);
				intent.putExtra("InvokeType", 2);
				intent.putExtra("PhoneNumber", selectedRecord.number);
				startActivity(intent);
				break;
			}
			case R.string.sendsmsfromlognative:
			{
				Intent sendSmsIntent = new Intent(getApplication(), SmsCompose.class);
				sendSmsIntent.putExtra("InvokeType", 2);
				sendSmsIntent.putExtra("PhoneNumber", selectedRecord.number);
				sendSmsIntent.putExtra("NativeSmsSend", true);
				startActivity(sendSmsIntent);
				break;
			}
			case R.string.callfromlognative: {
				try {
					SpeakManager.getInstance().markDirty();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedRecord.number));
					startActivity(intent);
				}
				catch(Exception e) {
					SpeakManager.getInstance().speakQueued("找不到原生拨号应用,请使用示例电话直接呼叫！");
					e.printStackTrace();
				}
				break;
			}
			case R.string.viewcalllogfrom:
			// Sets inGroupView and drops the type filter, so the new level lists every call with
			// this number. A tap there goes straight to delete confirmation through
			// deleteClickListener.
			case R.string.calllogingroup:{
					inGroupView = true;
					enableIgnoreTypeFilter();
					ItemSpec frame = new ItemSpec(null, deleteClickListener, groupCallback, groupCallback);
					frame.setLabels(getString(R.string.calllogingroup_w), getString(R.string.calllogingroup_w) + "，该界面是个列表界面，列出所有相关的通话记录，选中并点击，察看每条记录详细");
					pushLevel(CallHistory.this, frame);
				}
				break;
			case R.string.deletecalllog:
				confirmDeleteRecord();
				break;
			case R.string.deleteall:{
					// Here deleteSelection ends up equal to deleteFilter, so the later count shows
					// whether anything of the view's type survived. Example: invokeType 4 gives
					// "type=1", since INCOMING_TYPE is 1. For invokeType 1 both are null, deleting
					// and counting every row.
					if(invokeType == 4){
						deleteFilter = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
						promptTitle = getString(R.string.acceptcalls);
					}
					else if(invokeType == 5){
						deleteFilter = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
						promptTitle = getString(R.string.dialedcalls);
					}
					else if(invokeType == 3){
						deleteFilter = MessageFormat.format("{0} = {1} or {0} = {2}", 
								Calls.TYPE,
								Calls.MISSED_TYPE, 
								Calls.REJECTED_TYPE);
						promptTitle = getString(R.string.missingcalls);
					}
					else if(invokeType == 1){
						deleteFilter = null;
						promptTitle = "通话记录";
					}
					deleteSelection = deleteFilter;
					Intent intent = new Intent(getApplication(), DialogActivity.class);
					intent.putExtra("PromptString", "确定删除所有" + promptTitle + "吗？");
					startActivityForResult(intent, 1);
					break;
				}
			case R.string.deleteallfrom:{
					// For invokeType 4 and number 123 this gives deleteSelection "type=1 AND
					// number='123'" while deleteFilter stays "type=1". The later count then
					// reports rows of that type left from other numbers.
					if(invokeType == 4){
						deleteFilter = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
						deleteSelection = Calls.TYPE + "=" + Calls.INCOMING_TYPE
								+ " AND " + Calls.NUMBER + "=" + quoteNumber(selectedRecord.number);
						promptTitle = "删除所有来自" + selectedRecord.name + "的" + getString(R.string.acceptcalls);
					}
					else if(invokeType == 5){
						deleteFilter = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
						deleteSelection = Calls.TYPE + "=" + Calls.OUTGOING_TYPE
								+ " AND " + Calls.NUMBER + "=" + quoteNumber(selectedRecord.number);
						promptTitle = "删除所有给" + selectedRecord.name + "的" + getString(R.string.dialedcalls);
					}
					else if(invokeType == 3){
						deleteFilter = MessageFormat.format("{0} = {1} or {0} = {2}", 
								Calls.TYPE, Calls.MISSED_TYPE, Calls.REJECTED_TYPE);
						// With MISSED_TYPE 3 and REJECTED_TYPE 5 this yields "(type = 3 or type =
						// 5) AND number = '123'"; the parentheses stop the OR from bypassing the
						// number test.
						deleteSelection = MessageFormat.format("({0} = {1} or {0} = {2}) AND {3} = {4}", 
								Calls.TYPE, Calls.MISSED_TYPE, Calls.REJECTED_TYPE,
								Calls.NUMBER, quoteNumber(selectedRecord.number));
						promptTitle = "删除所有来自" + selectedRecord.name + "的" + getString(R.string.missingcalls);
					}
					else if(invokeType == 1){
						deleteFilter = null;
						deleteSelection = Calls.NUMBER + "=" + quoteNumber(selectedRecord.number);
						promptTitle = "删除所有与" + selectedRecord.name + "相关的通话记录";
					}
					Intent intent = new Intent(getApplication(), DialogActivity.class);
					intent.putExtra("PromptString", "确定" + promptTitle + "吗？");
					startActivityForResult(intent, 1);
					break;
				}
			case R.string.addcontact:
				// Prompts for a name first; ContactCompose opens only after the user enters one,
				// receiving the number, the name and AddcontactType 4.
				TextInputDialog.show(CallHistory.this, getString(R.string.input_contact_name), null, 1, PhoneSimManager.inputValidator, new TextResultListener() {
					@Override
					public void onTextResult(String name) {
						Intent intent = new Intent(CallHistory.this, ContactCompose.class);
						intent.getIntExtra("InvokeType", 0);
						intent.putExtra("PhoneNumber", selectedRecord.number);
						intent.putExtra("name", name);
						intent.putExtra("AddcontactType", 4);
						startActivity(intent);
					}
				});
				break;
			case R.string.clearallmissingcall:{
					// Clears NEW on every call-log row, not only missed ones, then closes the
					// activity.
					markAllCallsRead();
					SpeakManager.getInstance().speakQueued("已清除");
					finish();
				}
				break;
			case R.string.add_to_blacklist:{
					// Opens a level listing the three block types; the tapped index becomes the
					// stored block type.
					ItemSpec frame = new ItemSpec(blacklist_types, blacklistClickListener, null, null);
					frame.setLabels(getString(R.string.blacklist_contacts_type_desc), null);
					pushLevel(CallHistory.this, frame);
				}
				break;
			case R.string.remove_to_blacklist:
				BlacklistDatabase.getInstance(CallHistory.this);
				// A negative result from deleteByNumber counts as failure. On success the menu
				// entry is swapped back to the add option in place.
				boolean isNotNumber = BlacklistDatabase.deleteByNumber(selectedRecord.number) < 0;
				if(isNotNumber){
					SpeakManager.getInstance().speak("移除黑名单失败！");
				}
				else{
					SpeakManager.getInstance().speak("移除黑名单成功！");
					items.set(position, new MenuItem(R.string.add_to_blacklist, getString(R.string.add_to_blacklist)));
					adapter.notifyDataSetChanged();
				}
				break;
			case R.string.copy_number:
				AppUtils.copyToClipboard(selectedRecord.number, CallHistory.this);
				Toast.makeText(CallHistory.this, "号码已复制", Toast.LENGTH_SHORT).show();
				SpeakManager.getInstance().speak("号码已复制");
				break;
			case R.string.callwithsim1:
				// The two SIM entries dial through slot 0 and slot 1 respectively.
				PhoneCallHelper.dialAfterDelay(CallHistory.this, selectedRecord.number, 0);
				break;
			case R.string.callwithsim2:
				PhoneCallHelper.dialAfterDelay(CallHistory.this, selectedRecord.number, 1);
				break;
			}
		}
	};


	/**
	 * Order matters: blacklistClickListener passes the tapped index, 0 to 2 in this order, to
	 * insertWithName.
	 */
	int[] blacklist_types = new int[]{
			R.string.blacklist_contacts_type_tele,
			R.string.blacklist_contacts_type_msg,
			R.string.blacklist_contacts_type_all
	};

	AdapterView.OnItemClickListener blacklistClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String number = selectedRecord.number;
			// An empty or null number cannot be added; the user only hears a failure message.
			if(TextUtils.isEmpty(number)){
				SpeakManager.getInstance().speak("号码是空号，添加失败！");
			}
			else{
				BlacklistEntry uri = BlacklistDatabase.getInstance(CallHistory.this).insertWithName(number, selectedRecord.name, position);
				// A null entry from insertWithName means the insert failed.
				boolean isInsertFail = uri == null;
				if(!isInsertFail){
					// After a successful insert the tapped entry is replaced and the activity
					// returns one level.
					items.set(position, new MenuItem(R.string.remove_to_blacklist, getString(R.string.remove_to_blacklist)));
					adapter.notifyDataSetChanged();
					SpeakManager.getInstance().speak("添加黑名单成功！");
					goBack(CallHistory.this);
				}
				else{
					SpeakManager.getInstance().speak("添加失败！");
				}
			}
		}
	};
	/**
	 * Set when a per-number group level opens and cleared by the merged list's callback. It
	 * changes which menu options appear and what isAllCalls returns.
	 */
	boolean inGroupView = false;
	/**
	 * When true, loadRecordsForNumber matches only the number and not the call type.
	 */
	boolean ignoreTypeFilter = false;
	Callback groupCallback = new Callback() {
		public final void onTriggered() {
			loadRecordsForNumber();
		}
	};

	AdapterView.OnItemClickListener deleteClickListener
	= new AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In group view a tap skips the menu and asks to delete that row directly.
			selectedRecord = (CallLogItem) items.get(position);
			confirmDeleteRecord();
		}
	};
	// 1: all calls, 2: new missed calls, 3: missed calls, 4: received calls, 5: dialed calls
	int invokeType = 1;

	/**
	 * Registered in onResume and unregistered in onPause, so the receiver only hears this action
	 * while the activity is in the foreground.
	 */
	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Dials the focused entry's number, with a SIM choice, only when DeviceInfo.isActive
			// and the entry has a number.
			if(DeviceInfo.isActive()){
				ListItem item = gestureListView.getCurrentItem();
				String name = null;
				String number = null;
				if(item != null && item instanceof CallLogItem){
					CallLogItem callLogItem = (CallLogItem) item;
					name = callLogItem.name;
					number = callLogItem.number;
				}
				if(!TextUtils.isEmpty(number)){
					PhoneCallHelper.dialWithSimChoice(CallHistory.this, name, number);
				}
			}
		}
	};

	// Quotes a number as an SQL string literal
	private static String quoteNumber(String number) {
		// Doubles embedded quotes, so 12'3 becomes '12''3'. A null number becomes the literal
		// 'null' through String.valueOf.
		return "'" + String.valueOf(number).replace("'", "''") + "'";
	}

	private int countCalls(Context context, String selection) {
		// With no selection on a device without the logtype column, finalSelection stays null and
		// every row is counted. Otherwise selection "type=1" becomes "(type=1) AND (logtype = 100
		// OR logtype = 1000)".
		String finalSelection = null;
		if (isSamsungCallLogDb()) { 
			if (selection != null) finalSelection = "(" + selection + ") AND " + "(logtype = 100 OR logtype = 1000)";
			else finalSelection = "logtype = 100  OR logtype = 1000";
		} else { 
			if (selection != null) finalSelection = selection;
		}
		String[] projection = new String[]{Calls.TYPE};
		ContentResolver resolver = context.getContentResolver();
		// Fetches only the type column because just the row count is used. The cursor is closed at
		// once, and a null cursor counts as 0.
		Cursor tCursor = resolver.query(Calls.CONTENT_URI, projection, finalSelection, null, Calls.DEFAULT_SORT_ORDER);

		int records = 0;
		if (tCursor != null) {
			records = tCursor.getCount();
			tCursor.close();
		}
		return records;
	}
	/**
	 * Writes the cached name on every row of each given number and returns the total rows changed.
	 * An empty argument list returns 0.
	 */
	public static int updateNameForNumbers(Context context, String newname, String... phones) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues vals = new ContentValues(1);
		vals.put(Calls.CACHED_NAME, newname);
		int rowsUpdated = 0;
		for(String number: phones) {
			rowsUpdated += resolver.update(Calls.CONTENT_URI,
					vals, Calls.NUMBER + "=" + 
							quoteNumber(number), null);
		}
		return rowsUpdated;
	}

	private int markCallRead(long rowId) {
		ContentValues vals = new ContentValues();
		vals.put(Calls.NEW, 0);

		// Clears NEW only on the row whose _ID equals rowId and returns how many rows changed.
		return getContentResolver().update(Calls.CONTENT_URI, vals, Calls._ID + "=" + rowId, null);
	}

	private int markMissedCallsRead(String phone) {
		ContentValues vals = new ContentValues();
		vals.put(Calls.NEW, 0);
		//update both missed call and rejected call
		String filter = MessageFormat.format("({0} = {1} or {0} = {2}) and ", Calls.TYPE,
				Calls.MISSED_TYPE, Calls.REJECTED_TYPE);
		// The full selection is "(type = 3 or type = 5) and new=? and number=?" with arguments "1"
		// and phone. Only still-new missed or rejected calls from exactly that number change.
		return getContentResolver().update(Calls.CONTENT_URI, vals, filter + 
				Calls.NEW + "=? and " + 
				Calls.NUMBER + "=?", new String[] { "1", phone });
	}
	
	private Cursor queryCalls(String selection){
		ContentResolver resolver = getContentResolver();
		// In touch mode results are capped at 10: on API 23+ through a limit query parameter, on
		// older versions through " LIMIT 10" appended to the sort order. Outside touch mode
		// nothing is capped. All columns are returned, newest first.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && TouchFormActivity.touchEnabled){
			Uri uri = Calls.CONTENT_URI.buildUpon().
					appendQueryParameter("limit", "10").
					build();
			return resolver.query(uri, null, selection, null, Calls.DEFAULT_SORT_ORDER);
		}
		else{
			String order = Calls.DEFAULT_SORT_ORDER + (TouchFormActivity.touchEnabled ? " LIMIT 10" : "");
			return resolver.query(Calls.CONTENT_URI, null, selection, null, order);
		}
	}
	
	private int markAllCallsRead() {
		ContentValues vals = new ContentValues();
		vals.put(Calls.NEW, 0);

		// A null selection updates every row in the call log.
		return getContentResolver().update(Calls.CONTENT_URI, vals, null, null);
	}

	private void handleIntent(Intent intent){
		ItemSpec frame = null;
		boolean hasCallRecords = true;

		simSlot = PhoneCallHelper.getActiveSimCount(this);
		
		// A missing extra gives 1, the all-calls view.
		invokeType = intent.getIntExtra("InvokeType", 1);
		if (invokeType == 2) { 
			Callback missedCb;
			(frame = new ItemSpec(null, listClickListener, missedCb = new Callback() {
				public final void onTriggered() {
					loadMissedCalls();
					updateTitle();
				}
			}, missedCb)).setLabels(getString(R.string.missingcall_w), getString(R.string.missingcall_w) + "，该界面是个列表界面，按来电顺序，列出了您的所有未接电话。选中和单击，进入通话记录操作界面。");
		} else {
			// A probe query checks whether any rows exist. It is closed here because the list
			// callback reopens the cursor through refreshCursor.
			refreshCursor();
			if (cursor != null) {
				hasCallRecords = cursor.getCount() > 0;
				cursor.close();
			} else {
				hasCallRecords = false;
			}
			if (hasCallRecords) {
				Callback recordCb;
				(frame = new ItemSpec(null, listClickListener, recordCb = new Callback() {
					public final void onTriggered() {
						inGroupView = false;
						loadCallRecords();
						updateTitle();
					}
				}, recordCb)).setLabels(getString(R.string.callhistory_w), getString(R.string.callhistory_w));
			} else {
				// With no rows the user hears a message and the activity finishes without pushing
				// a level.
				SpeakManager.getInstance().speakQueued("没有通话记录");
				finish();
			}
		}
		// frame is always set when hasCallRecords is true, because view 2 builds its frame
		// unconditionally.
		if (hasCallRecords) {
			pushLevel(this, frame);
		}
	}

	private void confirmDeleteRecord() {
		// deleteSelection targets the single row. deleteFilter picks the rows onActivityResult
		// counts to choose where to go next.
		deleteSelection = Calls._ID + "=" + selectedRecord.simSlot;
		// In group view the count covers the same number. Otherwise it covers the current view's
		// type, and in view 2 only still-new missed or rejected calls.
		if(getItemClickListener() == deleteClickListener){
			deleteFilter = Calls.NUMBER + "=" + quoteNumber(selectedRecord.number);
		}
		else{
			if(invokeType == 4){
				deleteFilter = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
			}
			else if(invokeType == 5){
				deleteFilter = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
			}
			else if(invokeType == 2){
				deleteFilter = MessageFormat.format("({0} = {1} or {0} = {2}) AND {3} = 1", 
						Calls.TYPE,
						Calls.MISSED_TYPE, 
						Calls.REJECTED_TYPE,
						Calls.NEW);
			}
			else if(invokeType == 3){
				deleteFilter = MessageFormat.format("{0} = {1} or {0} = {2}", 
						Calls.TYPE, Calls.MISSED_TYPE, Calls.REJECTED_TYPE);
			}
			else if(invokeType == 1){
				deleteFilter = null;
			}
		}

		Intent intent = new Intent(getApplication(), DialogActivity.class);
		intent.putExtra("PromptString", "确定删除该条通话记录吗？");
		startActivityForResult(intent, 1);
	}
	private boolean enableIgnoreTypeFilter() {
		// Sets the flag and returns true.
		return ignoreTypeFilter = true;
	}
	private void loadRecordsForNumber() {
		items.clear();
		String selection;
		int type;
		String phone = selectedRecord.number;
		type = selectedRecord.callType;
		boolean isSamsungCallLog = isSamsungCallLogDb(); 
		// Runs at most twice. If the query throws while the logtype filter is applied, the stored
		// flag is cleared and the query is retried without it; any other failure leaves the loop.
		while (true) { 
			selection = Calls.NUMBER + "=" + quoteNumber(phone);
			if (!ignoreTypeFilter) {
				selection += " AND ";
				// A missed type also matches rejected rows, mirroring the folding in
				// loadCallRecords. Number 123 with type 3 gives "number='123' AND (type=3 OR
				// type=5)".
				if (type == Calls.MISSED_TYPE)
					selection += "(" + Calls.TYPE + "=" + type
					+ " OR " + Calls.TYPE + "=" + Calls.REJECTED_TYPE + ")";
				else
					selection += Calls.TYPE + "=" + type;
			}
			if (isSamsungCallLog) { 
				selection += " AND " + "(logtype = 100 OR logtype = 1000)";
			} 
			// The previous result set is closed before the field is replaced.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			try {
				cursor = queryCalls(selection);
				break; 
			} catch (Exception e) {
				e.printStackTrace();
				if (isSamsungCallLog) {
					Settings.System.putInt(getContentResolver(), "DMSamsungCallLogDB", 0);
					isSamsungCallLog = false;
				} else {
					break;
				}
			}
		}
		// Adds one placeholder per cursor row. replaceDummy later fills item i from cursor row i,
		// so list order must mirror cursor order.
		for (int i = 0; i < cursor.getCount(); i++) {
			items.add(new CallLogItem(CallHistory.this, true));
		}
	}

	private void loadMissedCalls(){
		items.clear();

		// The literal 5 equals Calls.REJECTED_TYPE, giving "(type=3 or type=5) and new=1". This
		// local cursor shadows the field, so the shared cursor is untouched.
		Cursor cursor = queryCalls(
				MessageFormat.format("({0}={1} or {0}=5) and {2}=1", 
				Calls.TYPE, Calls.MISSED_TYPE, Calls.NEW));
		if(cursor != null && cursor.getCount() > 0){
			int nameIdx = cursor.getColumnIndex(Calls.CACHED_NAME);
			int rowIdIdx = cursor.getColumnIndex(Calls._ID);
			int nunmIdx = cursor.getColumnIndex(Calls.NUMBER);
			int typeIdx = cursor.getColumnIndex(Calls.TYPE);
			int timeIdx = cursor.getColumnIndex(Calls.DATE);
			int durationIdx = cursor.getColumnIndex(Calls.DURATION);
			int ringtimesIdx = cursor.getColumnIndex("ring_times");
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameIdx);
				int recid = cursor.getInt(rowIdIdx);
				String number = cursor.getString(nunmIdx);
				int type = cursor.getInt(typeIdx);
				long ts = cursor.getLong(timeIdx);
				long duration = cursor.getLong(durationIdx);
				long ring_times = 0;
				if(ringtimesIdx != -1){
					ring_times = cursor.getLong(ringtimesIdx);
				}
				// The name falls back from the cached name to a contacts lookup, then to the
				// number itself. showNumber is set in the last case, which enables the addcontact
				// option.
				if(TextUtils.isEmpty(name)){
					name = DeviceInfo.getContactName(
							CallHistory.this, number);
				}
				boolean showNumber = false;
				if (TextUtils.isEmpty(name)) {
					showNumber = true;
					name = number;
				}
				CallLogItem record = new CallLogItem(CallHistory.this, false);
				String simLabel = MultipSimAdapter.getInstance().getSlotDes(CallHistory.this, cursor, false, simSlot);
				record.setData(recid, name, number, type, showNumber, ts, duration, ring_times, simLabel);
				items.add(record);
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
	}
	
	/**
	 * Titles the top level, stackFrames index level-1, with the item count: 7 items in view 4 give
	 * "已接电话界面，共7条". Views 2 and 3 share one title, and an empty list leaves the title unchanged.
	 */
	private void updateTitle() {
		if (items.isEmpty()) return;
		ItemSpec frame = stackFrames.get(level - 1);
		switch (invokeType) {
		case 1:
			frame.title = "所有通话记录界面，共" + items.size() + "条";
			break;
		case 2:
		case 3:
			frame.title = "未接电话界面，共" + items.size() + "条";
			break;
		case 4:
			frame.title = "已接电话界面，共" + items.size() + "条";
			break;
		case 5:
			frame.title = "已拨电话界面，共" + items.size() + "条";
			break;
		}
	}
	private void loadCallRecords(){
		items.clear();
		groupedEntries.clear();
		MergedCallHistoryItem mergedItem;
		refreshCursor();
		int nunmIdx = cursor.getColumnIndex(Calls.NUMBER);
		int typeIdx = cursor.getColumnIndex(Calls.TYPE);
		int rowIdIdx = cursor.getColumnIndex(Calls._ID);
		int timeIdx = cursor.getColumnIndex(Calls.DATE);
		int durationIdx = cursor.getColumnIndex(Calls.DURATION);
		while (cursor.moveToNext()) {
			String number = cursor.getString(nunmIdx);
			int type = cursor.getInt(typeIdx);
			long ts = cursor.getLong(timeIdx);
			long duration = cursor.getLong(durationIdx);
			// Rejected calls are grouped under missed so both kinds merge into one entry.
			if(type == Calls.REJECTED_TYPE){
				type = Calls.MISSED_TYPE;
			}
			// Example: newest-first rows for 123 as missed, rejected and incoming give keys
			// "123,3", "123,3" and "123,1". That makes two entries, the first counted twice. Only
			// the first row's id, time, duration and SIM label are kept, which is the latest call.
			String idx = number + "," + type;
			mergedItem = groupedEntries.get(idx);
			if(mergedItem == null){
				String simLabel = MultipSimAdapter.getInstance().getSlotDes(CallHistory.this, cursor, false, simSlot);
				int recid = cursor.getInt(rowIdIdx);
				groupedEntries.put(idx, mergedItem = new MergedCallHistoryItem(CallHistory.this, recid, number, type, ts, duration, simLabel));
				items.add(mergedItem);
			}
			else{
				mergedItem.incrementCount();
			}
		}

		// The cursor is closed here; merged items are filled by their own loaders, started in
		// replaceDummy.
		cursor.close();
	}

	private boolean canQueryLogType() {
		Cursor c_ctest = null;
		boolean result = false;
		try {
			String[] CLMN = new String[] {"logtype"};
			c_ctest = getContentResolver().query(Calls.CONTENT_URI, CLMN, null, null, null);
			// A non-null cursor means the logtype column exists. Provider exceptions are swallowed
			// and reported as false.
			if (c_ctest != null) result = true;
		} catch (Exception e) {
		} finally {
			if (c_ctest != null) c_ctest.close();
		}
		return result;
	}

	// Checks once whether the call log has the logtype column and caches the result in system settings
	final boolean isSamsungCallLogDb() { 
		// The first call probes the column and stores two flags; later calls only read the stored
		// result. Once a failed query resets DMSamsungCallLogDB to 0, the filter stays off without
		// a new probe.
		if (Settings.System.getInt(getContentResolver(), "DMCheckedSamsungCallLogDB", 0) == 0) {
			boolean canQuery = canQueryLogType();
			Settings.System.putInt(getContentResolver(), "DMCheckedSamsungCallLogDB", 1);
			Settings.System.putInt(getContentResolver(), "DMSamsungCallLogDB", canQuery ? 1 : 0);
			return canQuery;
		}
		return Settings.System.getInt(getContentResolver(), "DMSamsungCallLogDB", 0) == 1;
	}

	final void refreshCursor() {
		String selection = null;
		// Views 1 and 2 use no type selection here.
		if(invokeType == 3){
			selection = MessageFormat.format("{0} = {1} or {0} = {2}", 
					Calls.TYPE, 
					Calls.MISSED_TYPE, 
					Calls.REJECTED_TYPE);
		}
		else if(invokeType == 4){
			selection = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
		}
		else if(invokeType == 5){
			selection = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
		}
		
		boolean isSamsungCallLog = isSamsungCallLogDb();
		while (true) {
			String query = selection;
			if (isSamsungCallLog) { 
				if (query != null) {
					query = "(" + query + ") AND " + "(logtype = 100 OR logtype = 1000)";
				} else {
					query = "logtype = 100  OR logtype = 1000";
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			try {
				// On failure with the logtype filter applied, the stored flag is cleared and the
				// loop retries with the plain selection; a failure without the filter leaves the
				// loop.
				cursor = queryCalls(query);
				break; 
			} catch (Exception e) {
				if (isSamsungCallLog) {
					Settings.System.putInt(getContentResolver(), "DMSamsungCallLogDB", 0);
					isSamsungCallLog = false;
				} else {
					break;
				}
			}
		}
	}
	
	public final void notifyItemChanged(CallLogItem pattern) {
		// With equal bounds, replaceDummy still fills exactly this row because its do-while body
		// runs before the i < to test. An item not in the list gives -1, which fills nothing
		// unless the cursor is unusable; in that case the activity finishes.
		int pos = items.indexOf(pattern);
		replaceDummy(pos, pos);
	}

	@Override
	protected final void replaceDummy(int i, int to) {
		Cursor cursor2;
		// Short-circuit evaluation keeps items.get from seeing a negative index.
		if (i < 0 || !(items.get(i) instanceof MergedCallHistoryItem)) {
			// An unusable cursor, whether null, closed, empty or without columns, finishes the
			// activity.
			if (cursor == null || cursor.isClosed() || cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
				finish();
			}
			else if((cursor2 = cursor) != null && i >= 0 && i < cursor2.getCount()) {
				// Fills items from i up to but not including to, at least one, stopping at the
				// cursor's end. Items not flagged isDummy are skipped, but the cursor still
				// advances so rows and indexes stay aligned.
				if (cursor2.moveToPosition(i)) {
					int nunmIdx = cursor2.getColumnIndex(Calls.NUMBER);
					int typeIdx = cursor2.getColumnIndex(Calls.TYPE);
					int rowIdIdx = cursor2.getColumnIndex(Calls._ID);
					int timeIdx = cursor2.getColumnIndex(Calls.DATE);
					int durationIdx = cursor2.getColumnIndex(Calls.DURATION);
					int ringtimesIdx = cursor2.getColumnIndex("ring_times");
					do {
						CallLogItem item = (CallLogItem) items.get(i);
						if (item.isDummy) {
							String number = cursor2.getString(nunmIdx);
							// Names here always come from the contacts lookup, not from the
							// cached-name column.
							String name = DeviceInfo.getContactName(
									CallHistory.this, number);
							int type = cursor2.getInt(typeIdx);
							long ts = cursor2.getLong(timeIdx);
							long duration = cursor2.getLong(durationIdx);
							int recid = cursor2.getInt(rowIdIdx);
							long ring_times = 0;
							if(ringtimesIdx != -1){
								ring_times = cursor2.getLong(ringtimesIdx);
							}
							boolean showNumber = false;
							if (name == null || name.trim().length() == 0) {
								showNumber = true;
								name = number;
							}
							String simLabel = MultipSimAdapter.getInstance().getSlotDes(CallHistory.this, cursor2, false, simSlot);
							item.setData(recid, name, number, type, showNumber, ts, duration, ring_times, simLabel);
						}
						cursor2.moveToNext();
						i++;
					}
					while (!cursor2.isAfterLast() && i < to);
				}
			}
		}
		else {
			// Merged entries instead start their own loader; the loaded flag ensures each one is
			// started once.
			for (; i < to; i++) {
				MergedCallHistoryItem tmpCharSequence = (MergedCallHistoryItem) items.get(i);
				if (!tmpCharSequence.loaded) {
					tmpCharSequence.loaded = true;tmpCharSequence.loaded = true; tmpCharSequence.loader.start();
				}
			}
		}
	}

	public final boolean isAllCalls() {
		// The group view counts as all calls because it drops the type filter.
		return invokeType == 1 || inGroupView;
	}
	public final boolean isMissedCallView() {
		return invokeType == 2;
	}
	public final boolean isGroupView() {
		return inGroupView;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
		case 1:
			if(resultCode == Activity.RESULT_OK){
				// Request code 1 comes from every delete confirmation in this class, and the rows
				// matching deleteSelection are removed.
				int rect = context.getContentResolver().delete(Calls.CONTENT_URI, deleteSelection, null);
				SpeakManager.getInstance().speakQueued(rect>0?getString(R.string.deleteok):getString(R.string.deletefailed));
				// If rows matching deleteFilter remain, the group view reloads its list in place;
				// any other level goes back one step.
				if(countCalls(this, deleteFilter) > 0){
					if(getItemClickListener() == deleteClickListener){
						groupCallback.onTriggered();
						adapter.notifyDataSetChanged();
					}
					else{
						goBack(this);
					}
				}
				else{
					// If nothing is left for the number in group view, the count is repeated for
					// the view's type. If rows remain, two levels are popped, past the menu and
					// group levels, back to the merged list; otherwise the activity finishes.
					if(getItemClickListener() == deleteClickListener){
						if(invokeType == 4){
							deleteFilter = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
						}
						else if(invokeType == 5){
							deleteFilter = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
						}
						else if(invokeType == 3){
							deleteFilter = MessageFormat.format("{0} = {1} or {0} = {2}", 
									Calls.TYPE,
									Calls.MISSED_TYPE, 
									Calls.REJECTED_TYPE);
						}
						else if(invokeType == 1){
							deleteFilter = null;
						}
						if(countCalls(this, deleteFilter) > 0){
							popLevels(this, 2);
						}
						else{
							finish();
						}
					}
					else{
						finish();
					}
				}
			}
			break;
		case 2:
			// Result code OK on request 2 only returns one level.
			if(resultCode == Activity.RESULT_OK){
				goBack(this);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onBackPressed() {
		SpeakManager.getInstance().speakQueued("返回");
		// Level 1 is the bottom list, so back leaves the activity there.
		if(level == 1){
			super.onBackPressed();
		}
		else{
			goBack(this);
			// If the level reached after going back has no items, the activity closes.
			if(items.size() == 0){
				finish();
			}
		}
	}

	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		Intent intent = getIntent();
		// The number-location lookup is initialized before the first list is built.
		GetLocationByNumber.init(this);
		handleIntent(intent);
	}

	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest intent; handleIntent then pushes a new level
		// for it.
		setIntent(intent);
		handleIntent(intent);
	}

	protected void onPause(){
		super.onPause();
		unregisterReceiver(directDialReceiver);
	}

	protected void onRestoreInstanceState(Bundle bundle) {
		// The activity finishes instead of restoring saved state, and super is not called.
		finish();
	}

	protected void onResume() {
		super.onResume();
		registerReceiver(directDialReceiver, directDialFilter);
	}
}
