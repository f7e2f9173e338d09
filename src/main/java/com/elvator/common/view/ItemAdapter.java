package com.elvator.common.view;

import android.content.Context;
import android.view.View;

/** The adapter side of a CommonListView: rows as ItemData, told when a row gains or loses focus. */
public interface ItemAdapter {
	int getCount();

	ItemData getItemData(int position);

	void onItemSelected(Context context, int position, View view);

	void onItemDeselected(View view);
}
