/*
 * Runs a TaskCallback's getResultCode() on a background thread and reports the outcome through its
 * ProgressTaskDialog. On the UI thread, a result of 200 speaks and toasts the task name with 成功
 * unless shouldAbort() returns true. Any other code calls shouldRetry() and announces 失败. Nothing
 * is announced or dismissed once the dialog has been cancelled.
 */
package com.elvator.support.dialog;

import android.os.AsyncTask;

import com.elvator.common.CursorMovementMode;
import com.elvator.support.AppConfig;

public final class ProgressTask extends AsyncTask {
    final ProgressTaskDialog dialog;

    public ProgressTask(ProgressTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected final Object doInBackground(final Object[] parameter) {
        // Without a callback the result is -1, and onPostExecute then only dismisses the dialog.
        return dialog.callback != null ? dialog.callback.getResultCode() : Integer.valueOf(-1);
    }

    @Override
    protected final void onPostExecute(final Object resultCodeObject) {
        final Integer resultCode = (Integer) resultCodeObject;
        if (!dialog.cancelled) {
            if (dialog.callback != null) {
                if (resultCode.intValue() == 200) {
                    if (!dialog.callback.shouldAbort()) {
                        final String message = dialog.taskName + "成功";
                        AppConfig.logWarning(message);
                        CursorMovementMode.showToast(dialog.activity, message);
                    }
                } else {
                    // Only the callback is informed here; the failure message follows whatever it
                    // returns.
                    dialog.callback.shouldRetry(resultCode.intValue());
                    final String message = dialog.taskName + "失败";
                    AppConfig.logWarning(message);
                    CursorMovementMode.showToast(dialog.activity, message);
                }
            }
            dialog.finishOnUi();
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] value = (Integer[]) values;
        int progress;
        if (value[0] != null) {
            progress = value[0].intValue();
            dialog.updateProgress(progress);
        }
    }
}
