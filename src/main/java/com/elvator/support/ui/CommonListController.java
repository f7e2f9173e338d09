/*
 * Base for one form shown in a CommonListActivity; it uses the activity's item list and adapter
 * rather than its own. When triggered as a Callback, it clears that list and lets the subclass
 * refill it through loadItems. Clicks go to an ActionItem's own listener if it has one, else to
 * onCommonItemClicked for menu items or onItemClicked for the rest.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;

import java.util.List;

public abstract class CommonListController implements
		AdapterView.OnItemClickListener, Callback {
	protected final int invalidCode = -5;
	protected final int defaultIndex = 0;
	protected final int noneIndex = -1;
	protected final int typeValue = 1;
	protected final String codeKey = "code";
	protected final String tokenKey = "token";
	protected final String responseKey = "response";
	protected final String watchUserListKey = "watch_user_list";
	protected final String watchTopicListKey = "watch_topic_list";
	
	public abstract void loadItems(List<ListItem> items);
	
	public void onItemClicked(ListItem item) {
	}
	
	public void onCommonItemClicked(MenuItem item) {
	}
	
	public abstract String getTitle();
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public void onGesture() {}
	
	/**
	 * When this returns true, a back press in the activity asks for confirmation before leaving
	 * the form.
	 */
	public boolean hasUnsavedChanges() { return false; }
	
	public String getSpeakTitle() {
		return getTitle();
	}
	
	public final CommonListActivity activity;
	public final ResultCallback callback;
	
	public CommonListController(CommonListActivity activity) {
		this.activity = activity;
		this.callback = null;
	}
	
	public CommonListController(CommonListActivity activity, ResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	public final List<ListItem> getItems() {
		// Returns the activity's live list, so edits show once refreshList runs.
		return activity.items;
	}
	
	public final void refreshList() {
		// Requires the activity's adapter to be set.
		activity.adapter.notifyDataSetChanged();
	}
	
	public final CommonListActivity getActivity() {
		return activity;
	}
	
	@Override
	public final void onTriggered() {
		// Clearing first means loadItems always starts from an empty list, so a reload never
		// duplicates rows.
		List<ListItem> items = activity.items;
        items.clear();
        loadItems(items);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ListItem item = activity.items.get(position);
    	AppConfig.log(item.getCommonSpeakString(getActivity()));
    	
    	// An ActionItem with a listener is consumed here; one without a listener falls through
    	// and, being a MenuItem, reaches onCommonItemClicked.
    	if (item instanceof ActionItem) {
    		final ItemActionListener action = ((ActionItem)item).getAction();
    		if(null != action) {
    			action.onAction((ActionItem)item);
    			return;
    		}
    	} else if(item instanceof DetailItem) {
    		DetailItem.isSpeakEnabled();
    	}
    	
    	if(item instanceof MenuItem)
    		onCommonItemClicked((MenuItem) item);
    	else 
    		onItemClicked(item);
	}
}
