/*
 * Asks PackageManager for a package and reports whether it exists; the two helpers pass fixed
 * package names.
 */
package com.brarolia.sbpf.image;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查手机上是否安装了某个应用
 */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        // Only NameNotFoundException maps to false; any other exception propagates to the caller.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWxInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }
}
