/*
 * Handles download messages on the thread that built the AppUpdateChecker. What 1 verifies and
 * installs the APK, what 2 speaks progress, and what 3 reports an error string carried in obj.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvator.common.util.ApkInfo;
import com.elvator.common.util.FileDigest;

final class UpdateDownloadHandler extends Handler {
    final AppUpdateChecker owner;

    UpdateDownloadHandler(AppUpdateChecker checker) {
        this.owner = checker;
    }

    @Override
    public final void handleMessage(Message msg) {
        String str;
        switch(msg.what) {
        case 1:
            // 下载结束
            str = DeviceInfo.getStorageRoot(owner.activity).getAbsolutePath() + "/下载/" + owner.fileName;
            ApkInfo apkInfo = ApkInfo.parseApk(owner.activity, str);
            String otherPackName = apkInfo.getPackageName();
            String md5 = FileDigest.fileDigest(str);
            long l = apkInfo.getFileSize();
            // All three checks must pass: the size must be within 512 bytes of fileSize, the MD5
            // must match and the package name must be the running app's. For example, an expected
            // 1,000,000 accepts 1,000,400 and rejects 1,000,600. expectedMd5 must be non-null
            // here.
            if (Math.abs(owner.fileSize - l) < 512 && owner.expectedMd5.equals(md5) &&
                    owner.packageName.equals(otherPackName)) {
                SpeakManager.getInstance().speakQueued("下载成功,开始安装...");
                DeviceInfo.installApk(owner.activity, owner.fileName);
            } else {
                SpeakManager.getInstance().speak("下载失败，文件校验失败，请稍候再试！");
                apkInfo.deleteFile();
            }
            break;
        case 2:
            // 下载中
            owner.progress = msg.arg1;
            // Only one progress announcement is in flight at a time. Values that arrive meanwhile
            // just update progress, and the first message after ResetFlagRunnable clears the flag
            // speaks the latest value.
            if (!owner.progressShown) {
                owner.progressShown = true;
                SpeakManager.getInstance().speakThen("已下载百分之" + owner.progress, new ResetFlagRunnable(this));
            }
            break;
        case 3:
            // 下载失败
            String err = (String)msg.obj;
            SpeakManager.getInstance().speak("下载失败，请稍候再试！");
            Toast.makeText(owner.activity, "Fail:" + err, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
