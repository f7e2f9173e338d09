/*
 * Callback for a click on an ActionItem; it receives the clicked item.
 */
package com.elvator.support.ui;

public interface ItemActionListener {
	void onAction(ActionItem actionItem);
}
