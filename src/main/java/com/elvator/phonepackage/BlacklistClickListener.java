/*
 * Adds one phone number to the blacklist when a list item is tapped, storing it with the current
 * contact's display name and the tapped position, then speaks the outcome and leaves the contact
 * list on success.
 */
package com.elvator.phonepackage;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.SpeakManager;

final class BlacklistClickListener implements AdapterView.OnItemClickListener {
	final ContactList owner;
	private String number;

	public BlacklistClickListener(ContactList owner, String number) {
	    this.owner = owner;
		this.number = number;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // A null or empty number is rejected before any database call.
	    if (TextUtils.isEmpty(number)) {
			SpeakManager.getInstance().speak("号码是空号，添加失败！");
			return;
		}
		// A non-null insert result counts as success, and only then is the number's switch marked
		// on in the owner's map.
		if (BlacklistDatabase.getInstance(owner).insertWithName(number,
                owner.currentContact.getDisplayName(), position) != null) {
		    owner.blacklistSwitches.put(number, true);
			SpeakManager.getInstance().speak("添加黑名单成功！");
			owner.goBack(owner);
			return;
		}
		SpeakManager.getInstance().speak("添加失败！");
	}
}
