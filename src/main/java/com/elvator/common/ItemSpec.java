/*
 * Holds the settings for one selectable item: its value arrays, click listener, primary and
 * secondary callbacks, title and help text, and the selected and last indices.
 */
package com.elvator.common;

import android.widget.AdapterView;

public class ItemSpec {

	AdapterView.OnItemClickListener clickListener;
	
	Callback action;
	
	Callback secondaryAction;
	
	public String title;

	String helpText;
	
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
		this.action = primaryAction;
		this.secondaryAction = secondaryAction;
		// Both indices start at -1, before they point into values.
		selectedIndex = -1;
		lastIndex = -1;
	}

	/**
	 * The subtitle argument is stored as helpText.
	 */
	public final void setLabels(String title, String subtitle) {
		this.title = title;
		this.helpText = subtitle;
	}

}
