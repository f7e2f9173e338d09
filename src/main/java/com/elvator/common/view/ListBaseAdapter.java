package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ListBaseAdapter extends BaseAdapter implements ItemAdapter {

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public abstract ItemData getItemAt(int index);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	@Override
	public ItemData getItemData(int position) {
		return getItemAt(position);
	}

	@Override
	public void onItemSelected(Context context, int position, View view) {
	}

	@Override
	public void onItemDeselected(View view) {
	}
}
