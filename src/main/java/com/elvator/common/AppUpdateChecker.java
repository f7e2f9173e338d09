/*
 * Checks at most once a day for a newer build of the running package and, on request, downloads
 * the APK. Progress and completion go to UpdateDownloadHandler, which speaks the reports and
 * installs the file. checkForUpdate starts the background check, and startDownload uses
 * downloadUrl. The download handler later compares the file against fileSize, expectedMd5 and
 * packageName, so those must be set before a download completes.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.concurrent.Executors;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess", "unused"})
public final class AppUpdateChecker {
    int currentVersionCode = -1;
    String checkUrl = "http://updates.example/market/checkupdate.do";

    String packageName, latestVersionName, downloadUrl, expectedMd5, latestDownloadName;
    int latestVersionCode = 0;
    long fileSize = 0;
    SharedPreferences prefs;
    private UpdateCheckTask checkTask = null;
    Activity activity;
    String fileName = null;
    int progress = 0;
    boolean progressShown = false;
    // The handler takes the Looper of the thread that constructs this object, so construct it on a
    // thread that has a Looper, normally the main one.
    @SuppressLint("HandlerLeak")
    private Handler handler = new UpdateDownloadHandler(this);

    public AppUpdateChecker(String apkFileName, Activity activity) {
        this.packageName = activity.getPackageName();
        this.fileName = apkFileName;
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public final void checkForUpdate() {
        currentVersionCode = AppUtils.getVersionCode(activity, packageName);
        String lastCheckTimeStr = prefs.getString(packageName + "LastCheck", null);
        // The last check time is stored as a decimal string; a missing value counts as 0, so a
        // first run always passes the one-day test.
        long lastCheckTime = (lastCheckTimeStr == null) ? 0 : Long.valueOf(lastCheckTimeStr);
        if (DeviceInfo.isNetworkAvailable(activity) && (System.currentTimeMillis() - lastCheckTime) > 24 * 60 * 60 * 1000 &&
                (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED)) {
            checkTask = new UpdateCheckTask(this, (byte) 0);
            // On API 14 and later the task runs on a fresh cached thread pool instead of the
            // default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                checkTask.executeOnExecutor(
                        Executors.newCachedThreadPool(),
                        new Void[0]
                );
            } else {
                checkTask.execute();
            }
        }
    }



    public final void startDownload() {
        String destinationDir = DeviceInfo.getStorageRoot(activity).getAbsolutePath() + "/下载/";
        FileDownloader downloader = new FileDownloader(downloadUrl, destinationDir, fileName, handler);
        downloader.start();
        SpeakManager.getInstance().speakQueued("开始下载");
        progress = 0;
    }

}
