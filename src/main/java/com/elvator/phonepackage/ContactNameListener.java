/*
 * Second step of adding a contact: once the name dialog returns a name, this asks for a phone
 * number and opens ContactCompose with both. Cancelling the number dialog reopens the name dialog.
 */
package com.elvator.phonepackage;

import android.content.Intent;

import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

final class ContactNameListener implements TextResultListener {
	final ContactActivity activity;

	ContactNameListener(ContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	public final void onTextResult(final String name)
	{
		final TextInputDialog dialog = new TextInputDialog(activity, activity.getString(R.string.input_contact_phonenumber));
		dialog.setInitialText("");
		dialog.setRules(PhoneSimManager.inputValidator);
		// 3 is InputType.TYPE_CLASS_PHONE, which gives a phone-number keyboard.
		dialog.setInputType(3);
		dialog.setResultListener(new ResultListener() {

			@Override
			public void onResult(boolean result) {
				if (result) {
					String number = dialog.getText();
					Intent intent = new Intent(activity, ContactCompose.class);
					int mInvokeType = intent.getIntExtra("InvokeType",0);
					intent.putExtra("PhoneNumber", number);
					intent.putExtra("name", name);
					// The extras carry the typed number, the name captured by onTextResult and
					// AddcontactType 4 for ContactCompose.
					intent.putExtra("AddcontactType", 4);
					activity.startActivity(intent);
				} else {
					activity.showAddContactDialog();
				}
				
			}});
		dialog.show();
	}
}
