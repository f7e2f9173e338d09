/*
 * List entry for one SMS draft. Its displayed and spoken text depends on the owning list's
 * multi-select mode, and in that mode it also tracks and announces its own selection.
 */
package com.elvator.phonepackage;

import com.elvator.common.ListItem;
import com.elvator.common.SpeakManager;

final class SmsDraftItem extends ListItem {
	
	private long draftId = -1;
	
	private String displayName = null;
	
	private String tel = null;
	
	private String smsContent = null;
	
	boolean selected;
	
	public SmsDraftItem(SmsDraftList draftList, long draftId, String displayName, String tel, String smsContent) {
		this.draftList = draftList;
		this.draftId  = draftId;
		this.displayName  = displayName;
		this.tel  = tel;
		this.smsContent = smsContent;
	}
	
	@Override
	protected String getDescription() {
		// In multi-select mode, the content is followed by a selected or unselected marker.
		return draftList.multiSelectMode? smsContent + (selected ? " 已选中" : " 未选中") : smsContent;
	}

	@Override
	protected String getItem() {
		// Falls back to the number when the name is null or empty.
		return ((displayName != null && displayName.length() > 0)? displayName : tel);
	}

	@Override
	protected String getSpeakString() {

		if (draftList.multiSelectMode) {
		
			StringBuilder sb = new StringBuilder();
			
			sb.append(this.getItem()).append(",").append(smsContent).append(selected ? " 已选中" : " 未选中");
			
			return sb.toString();
		}
		else {
			return this.getItem() + "," + smsContent;
		}
	}
	
	public void toggleSelected() {
		selected = !selected;
		
		String speakString = getSpeakString();
		// Drops the last four characters, which is the length of the selection marker that
		// getSpeakString appends in multi-select mode, then prefixes the new state.
		SpeakManager.getInstance().speak((selected ? "  选中" : "  取消选中") + speakString.substring(0, speakString.length() - 4));
	}
	
	public long getDraftId() {
		return draftId;
	}

	public String getTel() {
		return tel;
	}
	
	public String getSmsContent() {
		return smsContent;
	}

	@Override
	public boolean isLongClickable() {
		return true;
	}
	
	@Override
	public boolean isSelectable() {
		// Rows are selectable only while the list is in multi-select mode.
		return draftList.multiSelectMode;
	}

	@Override
	public boolean isMultiSelectable() {
		return true;
	}
	
	final SmsDraftList draftList;
}
