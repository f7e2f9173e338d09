/*
 * Captures Build.MANUFACTURER and Build.PRODUCT together with the version codes of the package
 * installer, the settings app and a manufacturer-specific system manager app, in an immutable
 * object. newInstance picks which packages to query from the manufacturer string. toString joins
 * the five values with underscores, so it changes whenever any of them does.
 */
package com.elvator.tools.tasks;

import android.content.Context;
import android.os.Build;

import com.elvator.common.AppUtils;

public class TaskDescCommParam {
    private final String mManufacture;
    private final String mProduct;
    private final int mInstallerVersion;
    private final int mSettingsVersion;
    //安全中心(系统管理)
    private final int mSystemManagerVersion;

    public TaskDescCommParam(String manufacture,String product,int installerVersion,int settingsVersion, int systemManagerVersion) {
        mManufacture=manufacture;
        mProduct=product;
        mInstallerVersion=installerVersion;
        mSettingsVersion=settingsVersion;
        mSystemManagerVersion=systemManagerVersion;
    }

    public static TaskDescCommParam newInstance(Context context) {
        // A version of 0 is treated here as the app not being found, which triggers the fallback
        // lookups below.
        int installerVersion = AppUtils.getVersionCode(context, "com.android.packageinstaller");
        int settingsVersion = AppUtils.getVersionCode(context, "com.android.settings");
        int systemManagerVersion = 0;
        // Only the listed manufacturer strings get a system manager lookup, and every other device
        // keeps 0. The match is exact and case-sensitive.
        if ("HUAWEI".equals(Build.MANUFACTURER) || "Tianyi".equals(Build.MANUFACTURER)) {
            if (installerVersion == 0) {
                //未找到 com.android.packageinstaller 时改查 com.google.android.packageinstaller
                installerVersion = AppUtils.getVersionCode(context, "com.google.android.packageinstaller");
            }
            systemManagerVersion = AppUtils.getVersionCode(context, "com.huawei.systemmanager");
        } else if ("HONOR".equals(Build.MANUFACTURER)) {
            systemManagerVersion = AppUtils.getVersionCode(context, "com.hihonor.systemmanager");
        } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
            if (installerVersion == 0) {
                installerVersion = AppUtils.getVersionCode(context, "com.google.android.packageinstaller");
            }
            // Fallbacks are tried in order and stop at the first non-zero version.
            if (installerVersion == 0) {
                installerVersion = AppUtils.getVersionCode(context, "com.miui.packageinstaller");
            }
            systemManagerVersion = AppUtils.getVersionCode(context, "com.miui.securitycenter");
        } else if ("OPPO".equals(Build.MANUFACTURER)) {
            systemManagerVersion = AppUtils.getVersionCode(context, "com.coloros.securitypermission");
        }
        return new TaskDescCommParam(Build.MANUFACTURER,Build.PRODUCT,installerVersion,settingsVersion, systemManagerVersion);
    }

    public int getInstallerVersion() {
        return mInstallerVersion;
    }

    public String getManufacture() {
        return mManufacture;
    }

    public String getProduct() {
        return mProduct;
    }

    public int getSettingsVersion() {
        return mSettingsVersion;
    }

    public int getSystemManagerVersion() {
        return mSystemManagerVersion;
    }

    @Override
    public String toString() {
        // For example, manufacturer M, product P, installer 30, settings 29 and no system manager
        // give M_P_30_29_0.
        return mManufacture+"_"+mProduct+"_"+mInstallerVersion+"_"+mSettingsVersion+"_"+mSystemManagerVersion;
    }
}
