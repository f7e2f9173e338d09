package com.elvator.tools.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elvator.common.DeviceInfo;

import java.io.File;

/**
 * The states automation steps test by id (ifThenElse flags, download-and-install type ids) and the
 * apps those ids stand for.
 */
public class Conditions {
	/** The desktop is the default launcher (the "设置点明桌面" task ends on it). */
	static final int DEFAULT_DESKTOP = 8;

	/** Package and APK name of the app each type id downloads and tests for (names as AppDownloadAndInstallTask lists them). */
	private static String[] appByID(int typeId) {
		switch (typeId) {
		case DEFAULT_DESKTOP:
			return new String[] { "com.elvator.desktop", "晨星桌面.apk" };
		default:
			return null;
		}
	}

	public static String getPkgNameByID(int typeId) {
		String[] app = appByID(typeId);
		return app != null ? app[0] : null;
	}

	public static String getApkNameByID(int typeId) {
		String[] app = appByID(typeId);
		return app != null ? app[1] : null;
	}

	/** Whether the state of the id holds: the desktop is the default launcher, or the id's app is installed. */
	public static boolean ifByID(Context context, int typeId) {
		if (typeId == DEFAULT_DESKTOP) {
			ResolveInfo home = context.getPackageManager().resolveActivity(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
			return home != null && home.activityInfo != null && getPkgNameByID(typeId).equals(home.activityInfo.packageName);
		}
		String pkg = getPkgNameByID(typeId);
		return pkg != null && DeviceInfo.isPackageInstalled(context, pkg);
	}

	/** The label of the launcher the home key opens; with no default set this is the system chooser's. */
	public static CharSequence getDefaultLauncherLabel(Context context) {
		PackageManager pm = context.getPackageManager();
		ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
				PackageManager.MATCH_DEFAULT_ONLY);
		return home != null ? home.loadLabel(pm) : null;
	}

	/** The storage download folder downloads go to. */
	public static String getDownloadDir(Context context) {
		return new File(DeviceInfo.getStorageRoot(context), "下载").getAbsolutePath();
	}
}
