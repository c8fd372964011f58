/*
 * Checks whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means absent.
 */
package com.ralvivia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    /* 该包名的应用是否已安装 */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
