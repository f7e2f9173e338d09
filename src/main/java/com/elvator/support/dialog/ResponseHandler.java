/*
 * Contract RequestTask uses to read a status from the body and to act on success.
 */
package com.elvator.support.dialog;

public interface ResponseHandler {
    /**
     * 获取请求状态码,200表示成功
     */
    int parseResultCode(String response);

    /**
     * 处理来自服务器的成功消息
     */
    boolean handleSuccess();
}
