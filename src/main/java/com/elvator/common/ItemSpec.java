package com.elvator.common;

import android.widget.AdapterView;

public class ItemSpec {

	AdapterView.OnItemClickListener clickListener;
	
	Callback primaryAction;
	
	Callback secondaryAction;
	
	public String title;

	String subtitle;
	
	int[] values;
	
	int[] extraValues;
	
	int selectedIndex;
	
	int lastIndex;
	
	public ItemSpec(int[] values,
			AdapterView.OnItemClickListener clickListener,
			Callback primaryAction,
			Callback secondaryAction) {
		this.values = values;
		this.clickListener = clickListener;
		this.primaryAction = primaryAction;
		this.secondaryAction = secondaryAction;
		selectedIndex = -1;
		lastIndex = -1;
	}

	public final void setLabels(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

}
