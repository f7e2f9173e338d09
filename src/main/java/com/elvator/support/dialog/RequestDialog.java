/*
 * Extends ProgressTaskDialog to carry one HTTP request. request() stores the ResponseHandler in
 * handler4, starts a RequestTask on its own thread pool, shows the dialog and speaks the task
 * name. Entries added with addHeader() live in one map, which RequestTask sends as request
 * parameters and logs. post() wraps a listener in a ResponseHandler that reads the JSON "code"
 * field and keeps the raw body for onSuccess(). errorMessage() turns the task's status codes into
 * the text spoken on failure.
 */
package com.elvator.support.dialog;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.elvator.support.AppConfig;
import com.elvator.support.Logger;
import com.elvator.support.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 网络请求对话框
 */
public final class RequestDialog extends ProgressTaskDialog {
    /**
     * Read by RequestTask on its background thread and again on the UI thread, so it must be set
     * before the task starts, as request() does.
     */
    ResponseHandler handler4;

    private boolean showProgress = true;

    final Map<String, String> headers = new HashMap<>();

    protected int timeoutMillis = 10000;

    /**
     * Codes 1001 and 1002 come from RequestTask (an exception and a null body). Any other non-200
     * value, such as HTTP 404 or a JSON code of 500, falls to the generic message.
     */
    protected static String errorMessage(final int errorCode) {
        String message;
        switch (errorCode) {
            case 1002:
                message = "服务器返回数据格式错误";
                break;
            case 1000:
                message = "和服务器通讯时发生异常";
                break;
            case 1001:
                message = "无法连接服务器,或者服务器返回超时";
                break;
            case 1004:
                message = "用户取消";
                break;
            default:
                message = "网络请求失败";
        }
        return message;
    }

    public RequestDialog(Activity activity, String title) {
        // The constructor's title is passed on as the task name, and the dialog gets no title;
        // with setCancelable(false) the back key does not cancel the request.
        super(activity, null, title);
        setCancelable(false);
    }

    final static void logRequestHeaders(final Map<String, String> headers) {
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            Logger.log("[网络]HEAD  " + header.getKey() + ":" + header.getValue());
        }
    }

    final static void logResponseHeaders(final HttpRequest request) {
        for (final Map.Entry<String, List<String>> header : request.getResponseHeaders().entrySet()) {
            final String key = header.getKey();
            for (final String val : header.getValue()) {
                Logger.log("[网络]HEAD  " + key + ":" + val);
            }
        }
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final void request(String urlPath, ResponseHandler handler) {
        handler4 = handler;
        HttpRequest request = HttpRequest.create(urlPath);
        final RequestTask task = new RequestTask(this, request);
        if (Build.VERSION.SDK_INT >= 14) {
            task.executeOnExecutor(Executors.newCachedThreadPool(), urlPath);
        } else {
            task.execute(urlPath);
        }

        show();

        if (!AppConfig.isEmpty(this.taskName) && this.showProgress) {
            AppConfig.log("正在" + this.taskName);
        }
    }

    public final void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Receives the server's answer once its code is 200. */
    public interface OnResultListener {
        void onSuccess(String response);
    }

    /** The form fields added with addHeader: RequestTask sends them as the request's parameters. */
    public final Map<String, String> getParams() {
        return headers;
    }

    /** Posts the parameters; the JSON answer's "code" (200 = success) decides the outcome. */
    public final void post(String urlPath, final OnResultListener listener) {
        request(urlPath, new ResponseHandler() {
            private String response;

            @Override
            public int parseResultCode(String response) {
                this.response = response;
                // A body that cannot be parsed into an object with a code makes this throw, which
                // RequestTask reports as 1001.
                return JSON.parseObject(response).getIntValue("code");
            }

            @Override
            public boolean handleSuccess() {
                // Runs on the UI thread from onPostExecute, after dismissal has been requested.
                listener.onSuccess(response);
                return true;
            }
        });
    }
}
