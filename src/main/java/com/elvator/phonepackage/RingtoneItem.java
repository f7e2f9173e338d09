/*
 * One entry in the ringtone picker list. It shows the tone's title with an empty description and
 * keeps the URI that the picker activity plays when the entry is spoken.
 */
package com.elvator.phonepackage;

import android.net.Uri;

import com.elvator.common.ListItem;

final class RingtoneItem extends ListItem {
	final RingtonePickerActivity pickerActivity;
	Uri ringtoneUri;
	String title;

	RingtoneItem(RingtonePickerActivity activity, Uri uri, String itemTitle) {
		pickerActivity = activity;
		title = itemTitle;
		ringtoneUri = uri;
	}

	@Override
	protected final String getDescription() {
		return "";
	}

	@Override
	protected final String getItem() {
		return title;
	}

	/**
	 * Side effect: whenever this item is spoken, the picker previews its ringtone.
	 */
	@Override
	protected final String getSpeakString() {
		pickerActivity.playRingtone(ringtoneUri);
		return title;
	}
}
