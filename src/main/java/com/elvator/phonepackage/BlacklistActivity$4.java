package com.elvator.phonepackage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class BlacklistActivity$4 implements AdapterView.OnItemClickListener {
	final BlacklistActivity activity;

	BlacklistActivity$4(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// The row index in typeLabelIds (0 phone, 1 message, 2 all) is kept until the add screen
		// returns through code 200.
		this.activity.pendingIndex = position;
		Intent intent = new Intent(this.activity, BlacklistAddActivity.class);
		this.activity.startActivityForResult(intent, 200);
	}
}
