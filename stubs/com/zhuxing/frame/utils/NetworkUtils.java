// Stand-in for com.zhuxing.frame's utils.NetworkUtils (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The current connection. */
public class NetworkUtils {

    /** "WIFI", "MOBILE", ... for the connected network, "" when there is none. */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }
}
