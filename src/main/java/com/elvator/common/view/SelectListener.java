package com.elvator.common.view;

public interface SelectListener {
	/** A row gained the focus. */
	void onSelected();

	/** A tap landed on the list. */
	void onTap();
}
