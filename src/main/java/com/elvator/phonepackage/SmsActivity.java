package com.elvator.phonepackage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.Callback;
import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

/**
 * The launcher's SMS screen: unread messages, conversations, inbox, outbox, a new message, drafts
 * and the quick replies. The unread and draft entries carry their counts; SmsdbObserveService
 * calls refresh() when the messages change while this screen is in front.
 */
public class SmsActivity extends CommonStartActivity {

	int[] menuTitles = new int[] { R.string.sms_unread, R.string.sms_threads, R.string.sms_inbox,
			R.string.sms_outbox, R.string.sms_new, R.string.sms_drafts, R.string.sms_quick_reply };

	Callback menuLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			for (int title : menuTitles) {
				String description = null;
				if (title == R.string.sms_unread) {
					int count = countUnread(Uri.parse("content://sms/inbox")) + countUnread(Uri.parse("content://mms/inbox"));
					description = count > 0 ? getString(R.string.sms_unread_count, count) : null;
				} else if (title == R.string.sms_drafts) {
					int count = SmsDraftDbHelper.getDraftCount(SmsActivity.this);
					description = count > 0 ? getString(R.string.sms_draft_count, count) : null;
				}
				items.add(description != null ? new MenuItem(title, getString(title), description)
						: new MenuItem(title, getString(title)));
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			switch (((MenuItem) items.get(position)).position) {
			case R.string.sms_unread:
				intent = new Intent(getApplication(), MMSSMSList.class).putExtra("InvokeType", 2);
				break;
			case R.string.sms_threads:
				intent = new Intent(getApplication(), MMSSMSList.class).putExtra("InvokeType", 3);
				break;
			case R.string.sms_inbox:
				intent = new Intent(getApplication(), MMSSMSList.class).putExtra("InvokeType", 4);
				break;
			case R.string.sms_outbox:
				intent = new Intent(getApplication(), MMSSMSList.class).putExtra("InvokeType", 5);
				break;
			case R.string.sms_new:
				intent = new Intent(getApplication(), SmsCompose.class);
				break;
			case R.string.sms_drafts:
				intent = new Intent(getApplication(), SmsDraftList.class);
				break;
			case R.string.sms_quick_reply:
				intent = new Intent(getApplication(), HangOffSmsManager.class).putExtra("hangoffsms_key", true);
				break;
			default:
				return;
			}
			startActivity(intent);
		}
	};

	private int countUnread(Uri uri) {
		int count = 0;
		Cursor cursor = getContentResolver().query(uri, new String[] { "_id" }, "read=0", null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/** Reloads the menu's counts when it is the level shown. */
	public void refresh() {
		if (level == 1) {
			menuLoader.onTriggered();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemSpec itemSpec = new ItemSpec(null, itemClickListener, menuLoader, menuLoader);
		itemSpec.setLabels(getString(R.string.smsmain_w),
				getString(R.string.smsmain_w) + "，该界面是个列表界面，列出未读信息、信息会话、收件箱、发件箱、写信息、草稿箱和快捷回复短信，选中并点击，进入相应界面");
		pushLevel(this, itemSpec);
	}

	@Override
	protected void onResume() {
		refresh(); // the counts are up to date before the menu is read out
		super.onResume();
		SmsdbObserveService.currentActivity = this;
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SmsdbObserveService.currentActivity = null;
		AnalyticsAgent.onPause(this);
	}
}
