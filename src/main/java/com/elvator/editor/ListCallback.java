/*
 * Callback contract for a refresh, a selection range change and a dismissal.
 */
package com.elvator.editor;

public interface ListCallback
{
	void onRefresh();
	void onSelectionChanged(int start, int end);
	void onDismiss2();
}
