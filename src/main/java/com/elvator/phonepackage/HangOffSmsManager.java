/*
 * Shows a list of quick-reply texts, kept in default shared preferences as a JSON string array
 * under hangoffsms_key; five built-in texts are used when nothing is stored. A boolean intent
 * extra with the same key chooses the mode. In edit mode, tapping an entry opens a dialog and
 * saves the whole edited list. In selection mode, tapping starts SMSSender with the text and the
 * pending number and slot, then finishes; leaving the screen in that mode ends the call.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class HangOffSmsManager extends CommonListActivity {

	List<String> replyMessages ;
	SharedPreferences prefs;
	
	/**
	 * 标记当前管理界面是否处于编辑模式，快捷短信编辑模式和选择模式公用一个activity
	 */
	boolean editMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		PhoneCallService service = CallServiceManager.getInstance().getCallService();
		if(service != null) {
			service.clearPrompts();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String json = prefs.getString("hangoffsms_key", "");
		// The built-in defaults are not written back, so they are saved only after the first edit.
		if(TextUtils.isEmpty(json) == false) replyMessages = JSON.parseArray(json, String.class);
		else {
			replyMessages = new ArrayList<String>();
			replyMessages.add("正在上钟，请稍后来电。");
			replyMessages.add("现在正忙，请稍后来电。");
			replyMessages.add("现在不方便，稍后给您电话。");			
			replyMessages.add("抱歉，我正在开会。");
			replyMessages.add("我正在接听其它电话，稍后给您回电。");
		}
		
		Intent intent = getIntent();
		
		editMode = intent.getBooleanExtra("hangoffsms_key", false);
		
		openForm(new CommonListController(this) {

			@Override
			public void onCommonItemClicked(final MenuItem item)
			{
				final String content = item.item;
				// The position equals the index into replyMessages, because loadItems adds
				// MenuItem(i, msg) in list order.
				final int index = item.position;
				if (editMode)
				{
					TextInputDialog.show(this, "请输入回复短信内容", content, 1,
							TextInputDialog.defaultRules, new TextResultListener() {
						
						@Override
						public void onTextResult(String content)
						{
							item.item = content;
							replyMessages.set(index, content);
							// The whole list is serialized again and committed synchronously, then
							// the displayed list is refreshed.
							prefs.edit().putString("hangoffsms_key", JSON.toJSONString(replyMessages)).commit();
							refreshList();
							AppConfig.log("修改成功!");
						}
					});
				}
				else 
				{
					Intent service = new Intent(activity, SMSSender.class);
					service.putExtra("smsContent", content);
					service.putExtra("phoneNumber", SubIdCallListener.pendingNumber);
					// The slot number is shifted up by one, so a pendingSlot of 0 is sent as
					// sendType 1.
					service.putExtra("sendType", SubIdCallListener.pendingSlot + 1);
					HangOffSmsManager.this.startService(service);
					HangOffSmsManager.this.finish();
				}
			}

			@Override
			public void loadItems(List<ListItem> listItems)
			{
				for (int i = 0; i < replyMessages.size(); i++) {
					final String msg = replyMessages.get(i);
					
					listItems.add(new MenuItem(i, msg));
				}
			}

			@Override
			public String getTitle()
			{
				return editMode ? "回复短信编辑界面" : "回复短信选择界面";
			}
			
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (!editMode)
		{
			// onPause also runs after the finish that follows sending, so in selection mode the
			// call ends both when a reply is sent and when the screen is left; edit mode never
			// touches the call.
			PhoneCallHelper.endCallQuick(this);
		}
	}
	
}
