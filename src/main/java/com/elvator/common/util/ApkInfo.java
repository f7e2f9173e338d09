/*
 * Reads the package name, version and icon of an uninstalled APK file through reflection on hidden
 * framework classes. parseApk records the file size, parses the archive with PackageParser, loads
 * the APK's resources through a new AssetManager to get the icon and label, and asks
 * PackageManager for version data. An Exception at any step is printed and caught, and the partly
 * filled object is returned.
 */
package com.elvator.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ApkInfo {

	private String packageName;

	private String versionName;

	private int versionCode;

	private Drawable icon;

	private long fileSize;
	
	private File file;
	
	private Context context;

	private ApkInfo(Context context, String filename) {
		this.context = context;
		this.file = new File(filename);
		// Read at construction; File.length gives 0 for a file that does not exist.
		this.fileSize = file.length();
	}

	public static ApkInfo parseApk(Context context, String filename) {
		ApkInfo info = new ApkInfo(context, filename);

		try {
			Class<?> clazz = Class.forName("android.content.pm.PackageParser");
			Object packageParser = null;
			Method method = null;
			Object[] args = null;

			Constructor<?> constructor = null;

			try {
				// Tries the older PackageParser form first: a constructor taking the archive path,
				// and parsePackage(File, String, DisplayMetrics, int) with default metrics and
				// flags 0.
				constructor = clazz.getConstructor(String.class);

				args = new Object[] { info.file.getPath() };
				packageParser = constructor.newInstance(args);

				DisplayMetrics metrics = new DisplayMetrics();
				metrics.setToDefaults();
				method = clazz.getDeclaredMethod("parsePackage", File.class,
						String.class, DisplayMetrics.class, int.class);
				args = new Object[] { info.file, info.file.getPath(), metrics,
						0 };
			} catch (NoSuchMethodException ex) {
			}

			// newer PackageParser: no-argument constructor and parsePackage(File, int)
			if (constructor == null) {
				// Reached when the path constructor is missing; the newer form has a no-argument
				// constructor and parsePackage(File, int).
				packageParser = clazz.getConstructor().newInstance();

				method = clazz.getDeclaredMethod("parsePackage", File.class,
						int.class);
				args = new Object[] { info.file, 0 };
			}

			Object pkg = method.invoke(packageParser, args);

			if (pkg != null) {
				Field packageField = pkg.getClass().getDeclaredField(
						"applicationInfo");

				// Without application info, the result carries only the file size.
				if (packageField.get(pkg) == null) {
					return info;
				}

				ApplicationInfo applicationInfo = (ApplicationInfo) packageField
						.get(pkg);
				Class<?> assetMagCls = Class
						.forName("android.content.res.AssetManager");
				// A fresh AssetManager pointed at the APK path makes the archive's resources
				// readable without installing it. Resources is then built from it with the current
				// context's display metrics and configuration.
				Object assetMag = assetMagCls.newInstance();

				Method assetMagPath = assetMagCls.getDeclaredMethod(
						"addAssetPath", String.class);
				assetMagPath.invoke(assetMag, info.file.getPath());

				Class<Resources> resourcesCls = Resources.class;
				Resources res = info.context.getResources();
				constructor = resourcesCls.getConstructor(assetMag.getClass(),
						res.getDisplayMetrics().getClass(), res
								.getConfiguration().getClass());
				Resources resources = (Resources) constructor.newInstance(assetMag,
						res.getDisplayMetrics(), res.getConfiguration());

				PackageManager packageManager = info.context
						.getPackageManager();

				if (applicationInfo != null) {
					Drawable icon = applicationInfo.icon != 0 ? resources
							.getDrawable(applicationInfo.icon) : null;
					String label;

					// The label comes from the APK's own string resource when labelRes is set.
					// Otherwise it comes from PackageManager, with the file name used when that is
					// empty.
					if (applicationInfo.labelRes != 0) {
						label = resources.getText(applicationInfo.labelRes)
								.toString();
					} else {
						label = applicationInfo.loadLabel(packageManager)
								.toString();

						if (label == null || "".equals(label)) {
							label = info.file.getName();
						}
					}

					String packageName = applicationInfo.packageName;

					int versionCode = 0;
					String versionName = null;

					// Version data comes from a separate archive parse by PackageManager; if that
					// returns null, the code stays 0 and the name stays null.
					PackageInfo packageInfo = packageManager
							.getPackageArchiveInfo(info.file.getPath(),
									PackageManager.GET_SIGNATURES);

					if (packageInfo != null) {
						versionName = packageInfo.versionName;
						versionCode = packageInfo.versionCode;
					}

					// The fields are set only here, after every earlier step has succeeded, so a
					// failure leaves all four at their defaults.
					info.packageName = packageName;
					info.versionName = versionName;
					info.versionCode = versionCode;
					info.icon = icon;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return info;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void deleteFile() {
		file.delete();
	}
}
