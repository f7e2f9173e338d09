/*
 * Notified with the previous and new index when a selection changes.
 */
package com.elvator.common;

public interface IndexChangeListener {

	void onSelectionChanged(int oldIndex, int newIndex);
}
