/*
 * Receives the text of a TextInputDialog after a positive close.
 */
package com.elvator.support.dialog;

public interface TextResultListener {
	void onTextResult(String text);
}
