package com.elvator.common.view;

import android.content.Context;

/** What a list row says when it is selected. */
public interface ItemData {
	String getCommonSpeakString(Context context);

	boolean notToReportSerialNum();
}
