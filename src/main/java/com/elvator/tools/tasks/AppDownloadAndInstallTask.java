package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.support.dialog.ResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class AppDownloadAndInstallTask extends AsyncTask<Void, Void, Boolean> implements ResultListener {

    /** 需要自动配置的应用包名 */
    static final HashMap<String, String> AUTOCONFIGPACKAGES = new HashMap<String, String>();

    static {
        AUTOCONFIGPACKAGES.put("com.elvator.inputmethod", "晨星输入法");
        AUTOCONFIGPACKAGES.put("com.elvator.desktop", "晨星桌面");
        AUTOCONFIGPACKAGES.put("com.elvator.phonepackage", "晨星通讯");
        AUTOCONFIGPACKAGES.put("com.elvator.lockscreen", "晨星锁屏");
        AUTOCONFIGPACKAGES.put("com.elvator.dmvoice", "晨星语音");
        AUTOCONFIGPACKAGES.put("com.elvator.clock", "晨星时钟");
        AUTOCONFIGPACKAGES.put("com.elvator.market", "晨星市场");
    }

    final Activity context;
    /** 下载地址从后台读取 */
    private String mDownloadUrl;
    private final File localFile;
    private final GetTaskDescRequest getTaskDescRequest;
    IndependentTask installTask;

    final String packageName;
    final String appName;

    private static AppDownloadAndInstallTask INSTANCE;

    public static boolean isAppDownloading(){
        return INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED;
    }

    public static boolean execute(Activity context, String packageName, String appName) {
        if (INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED) {
            SpeakManager.getInstance().speakQueued(INSTANCE.appName + "下载中，请稍后！");
            return false;
        } else {
            SpeakManager.getInstance().speakQueued("开始下载");
            INSTANCE = new AppDownloadAndInstallTask(context, packageName, appName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                INSTANCE.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                INSTANCE.execute();
            }
            return true;
        }
    }

    private boolean downloadApk(String downloadUrl) {
        boolean result = false;
        int maxTryTimes = 5;
        byte[] buffer = new byte[8192];
        int bytesRead;
        int responseCode;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        //下载前先删除旧文件，重试时从已下载的位置续传
        if (localFile.exists()) {
            localFile.delete();
        }
        while (maxTryTimes > 0) {
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setUseCaches(false);
                conn.setRequestProperty("Range", String.format("bytes=%d-", localFile.length()));
                responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (!localFile.getParentFile().exists()) {
                        localFile.getParentFile().mkdirs();
                    }
                    is = conn.getInputStream();
                    fos = new FileOutputStream(localFile, responseCode == HttpURLConnection.HTTP_PARTIAL);
                    while ((bytesRead = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.flush();
                    result = true;
                    break;
                } else {
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } finally {
                maxTryTimes--;
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    public AppDownloadAndInstallTask(Activity context, String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
        this.localFile = new File(Environment.getExternalStorageDirectory(), "/下载/" + appName + ".apk");
        this.context = context;
        this.getTaskDescRequest = new GetTaskDescRequest(context);
    }

    private void install() {
        if (DeviceInfo.supportsSilentInstall()) {
            //1.如果已安装选项应用（版本不低于1113），支持静默安装
            PackageManager pm = context.getPackageManager();
            int versionCode = 0;
            try {
                versionCode = pm.getPackageInfo("com.elvator.dmoption", 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (versionCode >= 1113) {
                SpeakManager.getInstance().speakQueued("开始自动安装");
                Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                intent.setPackage("com.elvator.dmoption");
                intent.putExtra("so", "installApp");
                intent.putExtra("path", localFile.getAbsolutePath());
                context.startService(intent);
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                filter.addDataScheme("package");
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getDataString() != null && intent.getDataString().contains(packageName)) {
                            SpeakManager.getInstance().speakQueued("安装成功");
                            context.unregisterReceiver(this);
                        }
                    }
                }, filter);
            } else {
                DeviceInfo.installApk(context, localFile);
            }
        } else {
            DeviceInfo.installApk(context, localFile);
            //2.尝试使用无障碍安装
            if (installTask != null && Conditions.isAccessibilityServiceEnabled(context)) {
                boolean locked =
                        ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                boolean isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
                final String lastPackageNameForScreenOn =
                        SpeakManager.getInstance().getMemString("com.elvator.phoneapp.lastscreen.packagename", null);
                //如果在锁屏应用页，也不执行
                boolean inMyLock = TextUtils.equals("com.elvator.lockscreen", lastPackageNameForScreenOn);
                if (!locked && isScreenOn && !inMyLock) {
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            SpeakManager.getInstance().speakQueued("开始自动安装，请勿触摸屏幕");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            installTask.setLoopId(0);
                            return installTask.execute(SpeakManager.getInstance());
                        }

                        @Override
                        protected void onPostExecute(final Boolean result) {
                            SpeakManager.getInstance().speakThen(result ? "安装成功" : "安装失败，请手动安装",
                                    new ResultListener() {
                                        @Override
                                        public void onResult(boolean result) {
                                        }
                                    });
                        }
                    }.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        String downloadUrl = requestDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            result = downloadApk(downloadUrl);
        }
        if (result) {
            installTask = getTaskDescRequest.getInstallTask();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        SpeakManager.getInstance().speakQueued(appName + (result ? "下载成功" : "下载失败！"));
        if (result) {
            install();
        } else {
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }

    @Override
    @TargetApi(11)
    public void onResult(boolean result) {
        if (result) {
            // 弹出激活选项页面
            ComponentName componentName = new ComponentName("com.elvator.phoneapp",
                    "com.elvator.settings.SystemSettingActivity");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LaunchMode", 7);
            // 要激活的选项名
            intent.putExtra("LaunchParams", appName);
            context.startActivity(intent);
        }
    }

    /**
     * 从后台获取应用的下载地址
     *
     * @return 返回下载地址（如果获取失败返回null）
     */
    private String requestDownloadUrl() {
        int maxTryTimes = 3;
        while (maxTryTimes > 0 && TextUtils.isEmpty(mDownloadUrl)) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://market.example:8080/MarketSite/getfullurl.do");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("from", "desktop"));
                list.add(new BasicNameValuePair("package", packageName));
                httpPost.setEntity(new UrlEncodedFormEntity(list));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    JSONObject je = JSONObject.parseObject(EntityUtils.toString(httpResponse.getEntity()));
                    String filePath = je.getString("filePath");
                    String mirror = je.getString("mirror");
                    if (filePath != null && filePath.length() > 0) {
                        mDownloadUrl = mirror + URLEncoder.encode(filePath, "utf-8");
                        break;
                    } else {
                        Thread.sleep(3000);
                    }
                } else {
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxTryTimes--;
        }
        return mDownloadUrl;
    }
}
