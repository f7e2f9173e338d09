/*
 * Receives an integer outcome code, such as 200 after a successful login.
 */
package com.elvator.support.account;

public interface ResultCodeListener {
	public void onResultCode(int resultCode);
}
