package com.elvator.common.view;

/** The visible rows changed; end is inclusive. */
public interface RangeChangeListener {
	void onRangeChanged(int start, int end);
}
