/*
 * Static helpers for package versions, the clipboard and the default input method. copyWithAppend
 * ties them together: it checks the platform level, the current input method and its version code,
 * then either asks that input method's service to append the text or appends to the clipboard
 * itself.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;

public final class AppUtils
{
	
	/**
	 * 获取指定包的VersionCode
	 */
	public static int getVersionCode(Context context, String pkgName) {
		// Stays 0 when the package lookup throws, such as for a package that is not installed.
		int localVersionCode = 0;
		
		try {
			localVersionCode = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return localVersionCode;
	}
	
	/**
	 * 复制到剪贴板。
	 * @param AText
	 * @param context
	 */
	public static void copyToClipboard(String AText, Context context)
	{
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(AText);
	}
	
	
	/***
	 * 判断是否为点明输入法。
	 * @param context
	 * @return
	 */
	public static boolean isElvatorInputMethod(Context context) {
		String currInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// The setting holds the default input method's component id, so a substring match on
		// either package name is enough; a null setting counts as no match.
		if (currInputMethod != null && (currInputMethod.contains("com.elvator.inputmethod") || currInputMethod.contains("com.elvator.phoneapp")))
			return true;
		else
			return false;
	}
	
	
	/**
	 * 获取指定包的版本名称vName
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context, String pkgName) {
		String localVersionName = null;
		try {
			localVersionName = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localVersionName;
	}

	/**
	 * 复制到剪贴板（附加在后面的） context
	 * @param AText 	要附加的内容
	 * @param context 
	 */
	public static void copyWithAppend(String AText, Context context) {
		int MIN_DM_INPUT_VER = 3222; /* 点明输入法版本号需高于此值 */
		if (TextUtils.isEmpty(AText))
			return;

		// From API 29 only the focused app or the default input method may read the clipboard, so
		// the text goes to the input method's service, unless this app is that input method or its
		// version code is not strictly above MIN_DM_INPUT_VER.
		if (	android.os.Build.VERSION.SDK_INT >= 29 &&
				!TextUtils.equals(context.getPackageName(), "com.elvator.inputmethod") &&
				isElvatorInputMethod(context) &&
				getVersionCode(context, "com.elvator.inputmethod") > MIN_DM_INPUT_VER)
		{
			Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
			intent.putExtra("InputServiceCmd", "COPY_WITH_APPEND");
			intent.putExtra("content", AText);
			intent.setPackage("com.elvator.inputmethod");
			context.startService(intent);
		}
		else {
			ClipboardManager clipMgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipMgr != null) {
				CharSequence CurrentText = clipMgr.getText();
				if (TextUtils.isEmpty(CurrentText))
					clipMgr.setText(AText);
				else {
					// Existing clip text is kept and the new text follows a newline: clip "a" plus
					// "b" becomes "a\nb".
					clipMgr.setText(CurrentText + "\n" + AText);
				}
			}
		}
	}



}
