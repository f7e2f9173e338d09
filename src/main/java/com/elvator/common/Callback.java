/*
 * Single-method callback with no arguments, used for ItemSpec's actions.
 */
package com.elvator.common;

public interface Callback {

	void onTriggered();
}
