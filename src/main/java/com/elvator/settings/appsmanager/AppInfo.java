package com.elvator.settings.appsmanager;

import java.io.Serializable;

/** A launchable app: its label and the package and activity that start it; handed back to callers as val_app_info. */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String label;
	public final String packageName;
	public final String activityName;

	public AppInfo(String label, String packageName, String activityName) {
		this.label = label;
		this.packageName = packageName;
		this.activityName = activityName;
	}
}
