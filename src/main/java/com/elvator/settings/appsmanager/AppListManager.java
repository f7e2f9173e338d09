/*
 * Caches two lists of launchable activities and refreshes them on a dedicated background thread.
 * getApps returns a copy of the current cache for the requested group, records that group and a
 * one-shot callback, and posts a refresh message. LoadAppsHandler then runs loadApps on the worker
 * looper, which rebuilds both lists and hands the callback a copy of the requested one. Before the
 * first refresh completes, getApps returns an empty list, and the real data arrives only through
 * the callback. Both methods are synchronized on the manager, so getApps cannot copy a list while
 * loadApps is clearing and refilling it.
 */
package com.elvator.settings.appsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elvator.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序列表管理类，在后台线程中获取可启动的应用程序信息并缓存，供其它Activity调用。
 */
public final class AppListManager {
    
    /**
     * Lazily created singleton; only the context passed on the first call is kept, and it is used
     * for all later package queries.
     */
    private static AppListManager instance = null;

    public static AppListManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppListManager(context);
        }
        return instance;
    }

    /**
     * Holds entries from packages starting with com.elvator., plus the fixed entries that loadApps
     * inserts.
     */
    private List<AppInfo> dmApps = new ArrayList<AppInfo>(); // 自有程序列表
    private List<AppInfo> otherApps = new ArrayList<AppInfo>(); // 其他程序列表

    private final Context context;

    private final HandlerThread workerThread;
    private final Handler workerHandler;

    /**
     * 构造函数，启动后台工作线程
     */
    private AppListManager(Context context) {
        this.context = context;
        workerThread = new HandlerThread("AppsManagerWorker");
        workerThread.setPriority(Thread.NORM_PRIORITY);
        workerThread.start();
        // The handler is bound to the worker's looper, so every reload posted by postUpdate runs
        // off the caller's thread.
        workerHandler = new LoadAppsHandler(this, workerThread.getLooper());

    }

    private AppListCallback listener = null;

    /**
     * Rebuilds both lists from every activity that answers a MAIN/LAUNCHER intent. Entries in the
     * com.elvator. namespace go to dmApps and all others go to otherApps. One fixed desktop entry
     * is appended to dmApps after the loop.
     */
    final synchronized void loadApps() {
        dmApps.clear();
        otherApps.clear();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        AppInfo info;
        String label, packageName, activityName;
        // Cleared after the first phonepackage activity is seen, so its four fixed entries are
        // added once, however many launcher activities that package has.
        boolean addCallTime = true;
        
        int size = list.size();
        
        // Only when com.elvator.phoneapp has version code 4349 or higher are the settings and
        // market entries listed under phoneapp.
        boolean updated = AppUtils.getVersionCode(context, "com.elvator.phoneapp") >= 4349;
        
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = list.get(i);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                packageName = resolveInfo.activityInfo.packageName;
                activityName = resolveInfo.activityInfo.name;
                label = resolveInfo.activityInfo.loadLabel(pm).toString();
                info = new AppInfo(label, packageName, activityName);
                if (packageName.startsWith("com.elvator.")) {
                    if (packageName.equals("com.elvator.phonepackage")) {
                        // 该包只添加一次其各个入口
                        if (addCallTime) {
                            info = new AppInfo("星桥电话", packageName, packageName + ".PhoneCallActivity");
                            dmApps.add(info);
                            info = new AppInfo("星桥短信", packageName, packageName + ".SmsActivity");
                            dmApps.add(info);
                            info = new AppInfo("星桥联系人", packageName, packageName + ".ContactActivity");
                            dmApps.add(info);
                            info = new AppInfo("星桥通话记录", packageName, packageName + ".CallHistoryActivity");
                            dmApps.add(info);
                            addCallTime = false;
                        }
                    } else {
                        // When updated is true, launcher entries from settings and market add
                        // nothing. Each phoneapp entry adds itself plus settings and market
                        // entries that point into the phoneapp package. For example, with version
                        // 4350 one phoneapp activity yields three items, while with 4348 all three
                        // packages are listed as they resolve.
                        if (updated && (packageName.equals("com.elvator.phoneapp") || packageName.equals("com.elvator.settings") || packageName.equals("com.elvator.market"))) {
                            if (packageName.equals("com.elvator.phoneapp")) {
                                dmApps.add(info);
                                info = new AppInfo("星桥设置", packageName, "com.elvator.settings.SystemSettingActivity");
                                dmApps.add(info);
                                info = new AppInfo("星桥市场", packageName, "com.elvator.market.AppMarket");
                                dmApps.add(info);
                            }
                        } else {
                            dmApps.add(info);
                        }
                    }
                } else {
                    otherApps.add(info);
                }
            }
        }

        // Added after the loop, so it is always the last dmApps item whatever the query returned.
        info = new AppInfo("应用管理", "com.elvator.desktop", "com.elvator.desktop.AppList");
        dmApps.add(info);
        
        // The listener fires once and is then cleared, so a reload without a new getApps call
        // notifies nobody. It receives a copy of the list.
        if (listener != null) {
            // The ternary reads showDmApps, so the callback receives the group chosen by the most
            // recent getApps call.
            listener.onAppListLoaded(new ArrayList<AppInfo>(showDmApps ? dmApps : otherApps));
            listener = null;
        }
    }

    /**
     * Removing a queued message first collapses repeated requests. If several getApps calls arrive
     * before the worker picks one up, only one reload runs.
     */
    private synchronized void postUpdate() {
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Selects which list the callback receives; it is written by getApps and read by loadApps on
     * the worker thread.
     */
    private boolean showDmApps = false;

    /**
     * 返回当前缓存的应用程序列表副本，并在后台刷新后通过回调返回新列表
     */
    public final synchronized List<AppInfo> getApps(boolean showDmApps, AppListCallback listener) {
        // A copy is returned so the caller's list is unaffected when loadApps clears and refills
        // the cache.
        List<AppInfo> tmpAppList = new ArrayList<AppInfo>();
        tmpAppList.addAll(showDmApps ? dmApps : otherApps);
        this.showDmApps = showDmApps;
        // A new listener replaces any earlier one that has not yet fired, so only the latest
        // caller is notified.
        this.listener = listener;
        postUpdate();
        return tmpAppList;
    }
    
    static final class LoadAppsHandler extends Handler {
    	LoadAppsHandler(AppListManager manager, Looper looper) {
    		super(looper);
    		this.manager = manager;
    	}

    	@Override
    	public final void handleMessage(Message message) {
    		switch (message.what) {
    		// Only message 1 is posted by postUpdate; any other code is ignored.
    		case 1:
    			manager.loadApps();
    			return;
    		default:
    			break;
    		}
    	}
	
    	final AppListManager manager;
    }
}
