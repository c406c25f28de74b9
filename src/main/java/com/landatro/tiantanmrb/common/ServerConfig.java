package com.landatro.tiantanmrb.common;

import android.text.TextUtils;

import com.landatro.tiantanmrb.AppConfig;
import com.landatro.tiantanmrb.MainApplication;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

/**
 * Server addresses: AppConfig's, unless the app's setting "server_base_url" gives another base.
 * <p>
 * Setting: key "server_base_url" (SERVER_BASE_URL_KEY), a String in the app's default
 * SharedPreferences file (the one SharedPreferencesUtils uses), for instance
 * "http://127.0.0.1:8080". When it is set, the API, web and consult/pay requests all go to that
 * base, so a run or a test points the app at a local stand-in server.
 */
public class ServerConfig {

    public static final String SERVER_BASE_URL_KEY = "server_base_url";

    private static String setting(String defaultUrl) {
        String url = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), SERVER_BASE_URL_KEY, "");
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /** web base */
    public static String getBaseUrl() {
        return setting(AppConfig.WEB_BASE_URL);
    }

    /** API base */
    public static String getServerUrl() {
        return setting(AppConfig.API_BASE_URL);
    }

    /** consult and pay server, on the web base */
    public static String getSecondaryServerUrl() {
        return getBaseUrl();
    }

    /** the API server, named in share links */
    public static String getIpServer() {
        return getServerUrl();
    }
}
