/*
 * Callbacks that ProgressTask and ProgressTaskDialog use to get a task's result, report it and
 * handle cancellation.
 */
package com.elvator.support.dialog;

public interface TaskCallback {
    /**
     * @return true时不再播报成功消息
     */
    boolean shouldAbort();

    /**
     * 任务失败时回调
     *
     * @param resultCode 失败的错误码
     */
    boolean shouldRetry(int resultCode);

    /**
     * 回调取消操作
     */
    void onCancelled();

    /**
     * 获取任务执行结果的状态码,200-表示成功
     */
    Integer getResultCode();
}
