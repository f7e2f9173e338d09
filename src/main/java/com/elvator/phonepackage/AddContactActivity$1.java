package com.elvator.phonepackage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;

final class AddContactActivity$1 implements AdapterView.OnItemClickListener {
	final AddContactActivity activity;

	AddContactActivity$1(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		Intent intent;
		// MenuItem.position holds the string resource id here, not the row index. An id not listed
		// below does nothing.
		switch (((MenuItem) activity.items.get(position)).position) {
		case R.string.addcontacttoloc:
			intent = new Intent(activity.getApplication(), ContactCompose.class);
			// AddcontactType tells ContactCompose where to save: 1 for the phone, 2 for SIM slot
			// 0, 3 for SIM slot 1.
			intent.putExtra("AddcontactType", 1);
			activity.startActivity(intent);
			break;
		case R.string.addascontacttosim1:
			// When the card in slot 0 is not ready, nothing is started and only a spoken notice is
			// queued.
			if (PhoneSimManager.isSimReady(activity.context, 0)) {
				intent = new Intent(activity.getApplication(), ContactCompose.class);
				intent.putExtra("AddcontactType", 2);
				activity.startActivity(intent);
			} else {
				SpeakManager.getInstance2().speakQueued("卡一未准备好");
			}
			break;
		case R.string.addascontacttosim2:
			if (PhoneSimManager.isSimReady(activity.context, 1)) {
				intent = new Intent(activity.getApplication(), ContactCompose.class);
				intent.putExtra("AddcontactType", 3);
				activity.startActivity(intent);
			} else {
				SpeakManager.getInstance2().speakQueued("卡二未准备好");
			}
			break;
		}
	}
}
