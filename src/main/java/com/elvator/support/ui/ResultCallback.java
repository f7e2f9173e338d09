/*
 * Receives an untyped result; CommonListController keeps one as its callback.
 */
package com.elvator.support.ui;

public interface ResultCallback {
	public void onResult(Object result);
}
