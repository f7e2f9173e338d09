/*
 * Response handler that gets the result code by parsing the JSON reply as an ApiResponse. On
 * success it stores the captured path as the editor's originalContent and returns it to the caller
 * under the ContentDetail extra with result code -1.
 */
package com.elvator.editor;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elvator.support.account.ApiResponse;
import com.elvator.support.dialog.ResponseHandler;

final class ContentDetailEditor$31 implements ResponseHandler {
	final String val$path;
	final boolean val$finish;
	final ContentDetailEditor editor;

	ContentDetailEditor$31(final ContentDetailEditor editor, final String val$path, final boolean val$finish) {
		this.editor = editor;
		this.val$path = val$path;
		this.val$finish = val$finish;
	}
	
	@Override
	public final int parseResultCode(String response) {
		final ApiResponse<?> resp = JSON.parseObject(response, ApiResponse.class);
		return resp.getCode();
	}

	@Override
	public final boolean handleSuccess() {
		editor.originalContent = this.val$path;
		Intent intent = new Intent();
        intent.putExtra("ContentDetail", this.val$path);
        editor.setResult(-1, intent);
        // The captured flag lets one handler serve both the stay-open and close-afterwards cases.
        if (this.val$finish) {
        	editor.finish();
        }
		return false;
	}
}
