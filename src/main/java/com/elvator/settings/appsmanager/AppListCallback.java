package com.elvator.settings.appsmanager;

import java.util.List;

/** Told once, on AppListManager's worker thread, when the list asked for by getApps is loaded. */
public interface AppListCallback {
	void onAppListLoaded(List<AppInfo> appList);
}
