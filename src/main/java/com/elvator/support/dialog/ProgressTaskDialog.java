/*
 * Wraps a ProgressDialog around a ProgressTask. executeTask() stores the callback, starts the task
 * on a new cached thread pool (or the default executor before API 14), shows the dialog and speaks
 * the task name. The task reads the shared callback and cancelled fields, pushes progress through
 * updateProgress(), and calls finishOnUi() to dismiss. Cancelling sets cancelled, cancels the task
 * and notifies the callback, and every touch or key release re-speaks the current status.
 */
package com.elvator.support.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;

import java.util.concurrent.Executors;

/**
 * 进度条对话框,异步获取数据来更新对话框进度状态
 */
public class ProgressTaskDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
    /**
     * 异步任务回调接口,数据加载完成后回调
     */
    TaskCallback callback;
    /**
     * 任务已经取消
     */
    boolean cancelled = false;

    /**
     * 异步任务
     */
    private ProgressTask task;

    /**
     * 正在执行的任务名称
     */
    protected String taskName;

    /**
     * 任务进度
     */
    int progress = 0;

    /**
     * 更新ui
     */
    private Handler handler = new Handler();
    /**
     * Posted through handler, which is bound to the thread that built the dialog, so the message
     * is changed on that thread. For task 下载 at 40% it reads "正在下载,进度:40%"; a progress of 0 drops
     * the percentage.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (taskName != null) {
                if (progress > 0) {
                    setMessage("正在" + taskName + "," + "进度:" + progress + "%");
                } else {
                    setMessage("正在" + taskName);
                }
            }
        }
    };

    /**
     * 关联的页面
     */
    final Activity activity;

    public ProgressTaskDialog(Activity activity, String title, String taskName) {
        super(activity);
        this.activity = activity;
        this.taskName = taskName;

        // The title argument becomes the dialog title and the task name the initial message;
        // showTask passes a null title.
        super.setTitle(title);
        super.setMessage(taskName);
        super.setCanceledOnTouchOutside(false);
        // Back cancels the dialog and, through the listener registered below, the task; touches
        // outside do not.
        super.setCancelable(true);
        super.setOnCancelListener(this);
    }

    /**
     * Speaks the same text that progressUpdater displays, whenever the user touches the dialog or
     * releases a key.
     */
    private void refreshMessage() {
        if (taskName != null) {
            String msg;
            if (progress > 0) {
                msg = "正在" + taskName + "," + "进度:" + progress + "%";
            } else {
                msg = "正在" + taskName;
            }
            SpeakManager.getInstance().speak(msg);
        }
    }

    public static void showTask(final Activity activity, final String taskName, final TaskCallback callback) {
        final ProgressTaskDialog dialog = new ProgressTaskDialog(activity, null, taskName);
        dialog.executeTask("", callback);
    }

    public final void executeTask(final String parameter, final TaskCallback callback) {
        task = new ProgressTask(this);
        this.callback = callback;
        if (Build.VERSION.SDK_INT >= 14) {
            // Each call creates its own thread pool, so tasks never queue behind one another.
            task.executeOnExecutor(Executors.newCachedThreadPool(), parameter);
        } else {
            task.execute(parameter);
        }

        show();

        AppConfig.log("正在" + taskName);
    }

    /**
     * 在主线程中执行
     */
    public final void finishOnUi() {
        // Dismissal is posted to the activity's UI thread, so callers on any thread may use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                dismiss();
            }
        });
    }

    public final void updateProgress(int progress) {
        this.progress = progress;
        // Only the field is written here; the on-screen text changes when the handler runs
        // progressUpdater.
        handler.post(progressUpdater);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        refreshMessage();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Set first, so that a later onPostExecute neither announces nor dismisses.
        cancelled = true;
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        refreshMessage();
        return super.onKeyUp(keyCode, event);
    }
}
