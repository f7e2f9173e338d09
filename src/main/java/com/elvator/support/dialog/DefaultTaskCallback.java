/*
 * A TaskCallback that never aborts or retries and always reports code 200, so ProgressTask
 * announces success; when cancelled it speaks a queued cancel notice.
 */
package com.elvator.support.dialog;

import com.elvator.support.AppConfig;

public class DefaultTaskCallback implements TaskCallback {
    @Override
    public boolean shouldAbort() {
        return false;
    }

    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public final void onCancelled() {
        AppConfig.logWarning("取消");
    }

    @Override
    public Integer getResultCode() {
        return Integer.valueOf(200);
    }
}
