/*
 * Response handler that gets the result code by parsing the JSON reply into the raw ApiResponse
 * type and reading its code.
 */
package com.elvator.editor;

import com.alibaba.fastjson.JSON;
import com.elvator.support.account.ApiResponse;
import com.elvator.support.dialog.ResponseHandler;

final class ContentDetailEditor$30 implements ResponseHandler {
	final ContentDetailEditor editor;

	ContentDetailEditor$30(final ContentDetailEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public final int parseResultCode(String response) {
		final ApiResponse<?> resp = JSON.parseObject(response, ApiResponse.class);
		return resp.getCode();
	}

	/**
	 * Success changes no editor state and returns false.
	 */
	@Override
	public final boolean handleSuccess() {
		return false;
	}
}
