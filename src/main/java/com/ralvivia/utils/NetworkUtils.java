/*
 * Reports the active connection as one of three fixed labels, so callers can compare plain
 * strings.
 */
package com.ralvivia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /* 返回"unconnected"、"WIFI"，其他网络都按移动网络算，返回"MOBILE" */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network; that case, like a network still connecting, gives
        // "unconnected".
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "unconnected";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
