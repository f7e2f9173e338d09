package com.elvator.phonepackage;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.SpeakManager;

final class BlacklistActivity$5 implements AdapterView.OnItemClickListener {
	final BlacklistActivity activity;

	BlacklistActivity$5(BlacklistActivity blacklistActivity) {
		activity = blacklistActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.selectedEntry != null) {
			// The row index is stored directly as the type, so it relies on typeLabelIds order.
			activity.selectedEntry.setType(position);
			BlacklistDatabase.getInstance(activity);
			int code = BlacklistDatabase.update2(activity.selectedEntry);
			if (code == -1) {
				SpeakManager.getInstance2().speak("黑名单类型修改失败！");
			} else {
				SpeakManager.getInstance2().speak("黑名单类型修改成功！");
			}
			// Returns to the entry menu whether the update succeeded or not.
			activity.goBack(activity);
		}
	}
}
