package com.elvator.common.view;

public interface ItemSelectListener {
	void onSelectChanged(int index, boolean selected);
}
