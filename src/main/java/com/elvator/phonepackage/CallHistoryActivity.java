/*
 * Shows the call-log start screen: a menu of four call-history filters followed by up to five
 * recent calls with distinct numbers, read newest first from the system call log. refreshCallback
 * rebuilds the shared items list, itemClickListener either opens CallHistory with an InvokeType
 * code or dials the tapped number, and a broadcast receiver dials the currently selected recent
 * call. onResume schedules the refresh for when the speak service is reachable and registers the
 * receiver, which onPause unregisters. recentMode is read from preferences in onResult and cleared
 * in onPause, and it decides whether recent entries are spoken with an extra prefix.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.dialog.ResultListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallHistoryActivity extends CommonStartActivity implements ResultListener {

	/**
	 * Each recent-call item reads this when it speaks, so it changes only what is spoken, not
	 * which items are listed.
	 */
	boolean recentMode;
	/**
	 * Overwritten in onResult with the active SIM count, which refreshCallback hands to getSlotDes
	 * for each recent entry.
	 */
	int simSlot = 0;
	
	/**
	 * Preference key for recentMode; the stored value defaults to true when absent and is written
	 * false on every pause.
	 */
	private String recentModeKey = "CallHistoryActivity_reportToplogPrompt";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate and the ResultListener callback share this setup, and the boolean argument is
		// not used.
		onResult(true);    	
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		recentMode = false;
        // Persisting false here means the next onResult reads false and turns the spoken prefix
        // off.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(recentModeKey, false).commit();
        
        // Pairs with the registerReceiver call in onResume, so the direct-dial receiver listens
        // only between resume and pause.
        unregisterReceiver(directDialReceiver);
	}	
	
	@Override
	public void onResult(boolean result) {
		AnalyticsAgent.onEvent(this, "Phone_18");
       	simSlot = PhoneCallHelper.getActiveSimCount(this);    	
       	
       	recentMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(recentModeKey, true);    	
       	ItemSpec itemSpec = new ItemSpec(null, itemClickListener, refreshCallback, refreshCallback);
       	pushLevel(this, itemSpec);
       	itemSpec.setLabels(getString(R.string.calllog_main), getString(R.string.calllog_main));
	}

	
	/**
	 * Sets the on-screen menu order, and onItemClick's switch matches these same string ids.
	 */
	int[] menuTitles = new int[]{R.string.dialedcalls, R.string.acceptcalls, R.string.missingcalls, R.string.allcalls};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListItem li = items.get(position);
			if (li instanceof MenuItem) {
				// Each filter opens CallHistory with its own InvokeType: dialed 5, accepted 4,
				// missed 3, all 1; any other id does nothing.
				switch (((MenuItem)items.get(position)).position) {
				case R.string.missingcalls:
					// 未接来电
					AnalyticsAgent.onEvent(CallHistoryActivity.this, "Phone_21");
					Intent intent = new Intent(getApplication(), CallHistory.class);
					intent.putExtra("InvokeType", 3);
					startActivity(intent);
					break;
				case R.string.acceptcalls:
					// 接听来电
					AnalyticsAgent.onEvent(CallHistoryActivity.this, "Phone_20");
					Intent intent1 = new Intent(getApplication(), CallHistory.class);
					intent1.putExtra("InvokeType", 4);
					startActivity(intent1);
					break;
				case R.string.dialedcalls:
					// 拨出电话
					AnalyticsAgent.onEvent(CallHistoryActivity.this, "Phone_19");
					Intent intent2 = new Intent(getApplication(), CallHistory.class);
					intent2.putExtra("InvokeType", 5);
					startActivity(intent2);
					break;
				case R.string.allcalls:
					// 所有记录
					AnalyticsAgent.onEvent(CallHistoryActivity.this, "Phone_22");
					Intent intent3 = new Intent(getApplication(), CallHistory.class);
					intent3.putExtra("InvokeType", 1);
					startActivity(intent3);
					break;
				default:
					break;
				}
			} else if (li instanceof CallLogItem) {
				AnalyticsAgent.onEvent(CallHistoryActivity.this, "Phone_23");
				CallLogItem cli = (CallLogItem) li;
				// No name is passed on this path, while the broadcast path passes the item's name.
				PhoneCallHelper.dialWithSimChoice(CallHistoryActivity.this, null, cli.number);
			}			
		}		
	};
	
	Callback refreshCallback = new Callback() {

		@Override
		public final void onTriggered() {
			// Clearing first makes every trigger rebuild from scratch, so repeated refreshes never
			// duplicate menu entries or recent calls.
			items.clear();

			// 添加列表
			for (int element : menuTitles) {
				items.add(new MenuItem(element, getString(element)));
			}
			
			/// 最近通话
	        if (SpeakManager.getInstance().getService() != null && 
	        		SpeakManager.getInstance().getBool("show_topcalllog", true)) {
	        
		        // Ordering by date DESC puts the newest rows first, which the five-item cutoff
		        // below relies on.
		        Cursor m = getContentResolver().query(Calls.CONTENT_URI, null, null, null, "date DESC");
		        // Where the call log has a logtype column, only entries of log type 100 are queried
	      		if (m.getColumnIndex("logtype") != -1) {
	      			// The first cursor is closed before it is replaced so it is not leaked; the
	      			// second query keeps the newest-first order.
	      			m.close();
		        	m = CallHistoryActivity.this.getContentResolver().query(Calls.CONTENT_URI, null,
		        			"logtype = 100", null, "date DESC");
	      		}       	    			 	
	      	    int numberColumn = m.getColumnIndex(Calls.NUMBER);
	      	    int dateColumn = m.getColumnIndex(Calls.DATE);
	      	    int typeColumn = m.getColumnIndex(Calls.TYPE);
	      	    int colIdColumn = m.getColumnIndex(Calls._ID);
	      	    int durationColumn = m.getColumnIndex(Calls.DURATION);
	      	    // ring_times is not a standard CallLog column; when it is absent the index is -1
	      	    // and ringTime stays 0.
	      	    int ringTimesColumn = m.getColumnIndex("ring_times");
	      	    
	      	    List<CallLogItem> clis = new ArrayList<CallLogItem>();
	      	    // Holds the numbers already listed so each number appears once, under its most
	      	    // recent call.
	      	    Set<String> added = new HashSet<String>();
	      	    
	      	   	while (m.moveToNext()) {
	      	   		String number = m.getString(numberColumn);
	      	   		if (!added.contains(number)) {
	      	   			String name = DeviceInfo.getContactName(CallHistoryActivity.this, number);
	      	   			int type = m.getInt(typeColumn);      	   			    
	      	   			int cid = m.getInt(colIdColumn);
	      	   			long date = m.getLong(dateColumn);	      	    	      	    			      	   			    
	      	   			long duration = m.getLong(durationColumn);	  
	      	   			long ringTime = 0;
	      	   			if (ringTimesColumn != -1){
	      	   				ringTime = m.getLong(ringTimesColumn);
	      	   			}
	      	   			
	      	   			boolean isNewNum = false;
	      	   			// With no contact name, the number is shown as the name and the entry is
	      	   			// flagged as a new number.
	      	   			if (name == null || name.trim().length() == 0) {
	      	   				isNewNum = true;
	      	   				name = number;
	      	   			}
	      	   			// The subclass reads recentMode when it speaks, not when it is built, so a
	      	   			// later pause changes what existing items say.
	      	   			CallLogItem newCli = new CallLogItem(CallHistoryActivity.this, false) {
	      	   				@Override
	      	   				protected final String getSpeakString() {
	      	   					return recentMode ? "最近通话," + super.getSpeakString() : super.getSpeakString();
	      	   				}
	      	   			};
	      	   			newCli.setData(cid, name, number, type, isNewNum, date, duration, 
	      	   					ringTime, MultipSimAdapter.getInstance().getSlotDes(CallHistoryActivity.this, m, false, simSlot));
	      	   			added.add(number);
	      	   			clis.add(newCli);
	      	   		}
	      	   		
	      	   		// The check runs after every row, so the loop ends once five distinct numbers
	      	   		// are collected; rows A, B, A, C, D, E give A, B, C, D, E and stop at E, while
	      	   		// a log with three distinct numbers is read to the end.
	      	   		if (clis.size() >= 5) {
	      	   			break;
	      	   		}
	      	    }
	      	   	
	      	   // 找到最新的5条记录
	      	   m.close();
	      	   if (clis.size() > 0 ) {
	      		 items.addAll(clis);
	      	   }    		
	        }
		}
    };
     
    final Handler handler3 = new Handler();
    /**
     * Caps how many times the onResume task re-posts itself while waiting for the speak service.
     */
    int retryCount = 5;
    
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the list once the speak service is available, retrying a limited number of times
		handler3.postDelayed(new Runnable() {

			@Override
			public final void run() {
				// The task refreshes or counts down only when stackFrames holds exactly one frame.
				if (stackFrames.size() == 1) {
					if (SpeakManager.getInstance().getService() != null) {
						refreshCallback.onTriggered();
						adapter.notifyDataSetChanged();
					} else if (retryCount > 0) {
						// With retryCount at 5 the task runs at most six times, 200 ms apart: it
						// re-posts while the count reads 5, 4, 3, 2, 1 and stops at 0.
						handler3.postDelayed(this, 200);
					}		
					
					// The count also falls after a successful refresh, and nothing in this class
					// restores it, so later resumes share what remains.
					retryCount--;					
				}				
			}			
		}, 200);
		
		registerReceiver(directDialReceiver, directDialFilter);
	}
	
	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");

	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Dials only when DeviceInfo.isActive() holds and the focused item is a recent-call
			// entry with a non-empty number; menu items and empty numbers do nothing.
			if (DeviceInfo.isActive()) {
				ListItem selItem = gestureListView.getCurrentItem();
				String name = null;
				String number = null;
				if (selItem != null && selItem instanceof CallLogItem) {
					CallLogItem cli = (CallLogItem) selItem;
					name = cli.name;
					number = cli.number;
				}

				if (!TextUtils.isEmpty(number)) {
					PhoneCallHelper.dialWithSimChoice(CallHistoryActivity.this, name, number);
				}
			}
		}
	};
}
