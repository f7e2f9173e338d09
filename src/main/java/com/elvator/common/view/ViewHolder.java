package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.Ids;

/** The views of one list row, kept in the row's tag; views a row type lacks are null. */
public final class ViewHolder {
	private final TextView titleView;
	private final TextView descriptionView;
	private final TextView description2View;
	private final ImageView iconView;
	private int viewType = -1;

	public ViewHolder(View row) {
		titleView = (TextView) row.findViewById(Ids.item_title);
		descriptionView = (TextView) row.findViewById(Ids.item_description);
		description2View = (TextView) row.findViewById(Ids.item_description2);
		iconView = (ImageView) row.findViewById(Ids.item_icon);
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	public TextView getDescription2View() {
		return description2View;
	}

	public ImageView getIconView() {
		return iconView;
	}
}
