/*
 * Shows a one-level list offering three places to save a new contact, the phone or either SIM
 * slot, and opens ContactCompose with an AddcontactType extra for the chosen one. onCreate builds
 * an ItemSpec from the string ids and the click listener, labels it, and pushes it as the list
 * level. The listener reads the clicked row's id back out of the activity's items to pick the
 * target.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;

public class AddContactActivity extends ListTouchFormActivity {
	
	/**
	 * The string ids double as menu item ids, and SaveLocationClickListener switches on them.
	 * Reordering this array changes only the display order.
	 */
	private int[] typeLabelIds = new int[] { R.string.addcontacttoloc,
			R.string.addascontacttosim1, R.string.addascontacttosim2};
	AdapterView.OnItemClickListener itemClickListener = new SaveLocationClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemSpec listSpec = new ItemSpec(typeLabelIds, itemClickListener, null, null);
		
		// Both labels start with the same title; the second appends a Chinese prompt asking the
		// user to choose how the contact is added.
		listSpec.setLabels(this.getString(R.string.addcontact_w), this.getString(R.string.addcontact_w) + "，请选择联系人添加类型");
		
		pushLevel(this, listSpec);
	}

	static final class SaveLocationClickListener implements AdapterView.OnItemClickListener {
		final AddContactActivity activity;

		SaveLocationClickListener(AddContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			Intent intent;
			switch (((MenuItem) activity.items.get(position)).position) {
			case R.string.addcontacttoloc:
				intent = new Intent(activity.getApplication(), ContactCompose.class);
				// AddcontactType is 1 for the phone, 2 for SIM slot 0 and 3 for SIM slot 1.
				intent.putExtra("AddcontactType", 1);
				activity.startActivity(intent);
				break;
			case R.string.addascontacttosim1:
				// A SIM that is not ready opens nothing; the user only hears that card one is not
				// ready.
				if (PhoneSimManager.isSimReady(activity.context, 0)) {
					intent = new Intent(activity.getApplication(), ContactCompose.class);
					intent.putExtra("AddcontactType", 2);
					activity.startActivity(intent);
				} else {
					SpeakManager.getInstance().speakQueued("卡一未准备好");
				}
				break;
			case R.string.addascontacttosim2:
				if (PhoneSimManager.isSimReady(activity.context, 1)) {
					intent = new Intent(activity.getApplication(), ContactCompose.class);
					intent.putExtra("AddcontactType", 3);
					activity.startActivity(intent);
				} else {
					SpeakManager.getInstance().speakQueued("卡二未准备好");
				}
				break;
			}
		}
	}
}
