/*
 * Performs the HTTP call for a RequestDialog off the UI thread and reduces it to one status code.
 * The result is 200 after a good HTTP answer and a handler-approved body, 1002 for a missing body,
 * 1001 for any exception, and otherwise the raw HTTP code or the parsed one. onPostExecute then
 * dismisses the dialog and, if a handler is set, either runs handleSuccess() and announces success
 * or announces failure with errorMessage().
 */
package com.elvator.support.dialog;

import android.os.AsyncTask;

import com.elvator.common.CursorMovementMode;
import com.elvator.support.AppConfig;
import com.elvator.support.Logger;
import com.elvator.support.http.HttpRequest;

import java.util.Map;

public final class RequestTask extends AsyncTask {
    final RequestDialog dialog;
    private final HttpRequest request;

    public RequestTask(RequestDialog dialog, HttpRequest request) {
        this.dialog = dialog;
        this.request = request;
    }

    private Integer executeRequest() {
        int status;
        try {
            // The dialog's single timeout applies both to connecting and to reading.
            request.setConnectTimeout(dialog.timeoutMillis);
            request.setReadTimeout(dialog.timeoutMillis);

            final HttpRequest req = request;

            // add headers
            final Map<String, String> headers = dialog.headers;
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // The dialog's header map is sent entry by entry as UTF-8 encoded request
                    // parameters, not as HTTP headers.
                    req.addParameter(h.getKey(), h.getValue(), "UTF-8");
                }
            }
            final RequestDialog dlg = dialog;
            final HttpRequest req1 = request;
            Logger.log("[网络]请求URL  " + req1.getConnection().getURL().toString());
            RequestDialog.logRequestHeaders(dlg.headers);
            // A request already marked complete is treated as 200 without reading its status code.
            if (req1.isCompleted()) {
                RequestDialog.logResponseHeaders(req1);
                status = 200;
            } else {
                status = req1.getStatusCode();
            }

            if (status == 200) {
                final String respText = this.request.getBody();
                if (respText == null) {
                    status = 1002;
                } else {
                    // parse response
                    status = dialog.handler4.parseResultCode(respText);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by parseResultCode(), becomes 1001.
            status = 1001;
        }
        return status;
    }

    @Override
    protected final Object doInBackground(final Object[] urlPath) {
        return executeRequest();
    }

    @Override
    protected final void onPostExecute(final Object resultCode) {
        if (!dialog.cancelled) {
            dialog.finishOnUi();

            if (dialog.handler4 != null) {
                if (((Integer) resultCode).intValue() == 200) {
                    dialog.handler4.handleSuccess();

                    final String message = dialog.taskName + "成功";
                    AppConfig.logWarning(message);
                    CursorMovementMode.showToast(dialog.activity, message);
                } else {
                    final String message = dialog.taskName + "失败 :" +
                            RequestDialog.errorMessage(((Integer) resultCode).intValue());

                    AppConfig.logWarning(message);
                    CursorMovementMode.showToast(dialog.activity, message);
                }
            }
        }
    }
}
