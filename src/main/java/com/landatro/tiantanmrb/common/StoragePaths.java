package com.landatro.tiantanmrb.common;

import com.landatro.tiantanmrb.MainApplication;

/**
 * App code, push channel values and the app's folders, all under MainApplication.appDataDir.
 */
public class StoragePaths {

    /** the "app" parameter of every server request */
    public static final String APP_CODE = "tiantanmrb";

    /** push platform of this device (set by MainApplication.initPush: 2 GeTui, 3 Mi, 4 Huawei) */
    public static String pushType;
    /** device token of the push platform (set by the push receivers) */
    public static String pushToken;
    /** Huawei push tag name */
    public static final String PUSH_TAG = "pushTag";
    /** family members a user may add */
    public static int maxMemberCount = 5;

    public static String getRootDir() {
        return MainApplication.appDataDir.getPath();
    }

    public static String getUserIconDir() {
        return getRootDir() + "/userIcon";
    }

    public static String getAdVideoDir() {
        return getRootDir() + "/adVideo";
    }

    public static String getCameraCachePath() {
        return getRootDir() + "/camera";
    }

    public static String getConsultImageDir() {
        return getRootDir() + "/consult";
    }

    /** folder of the downloaded update apk */
    public static String getDownloadApkPath() {
        return getRootDir() + "/download";
    }

    public static String getApkDir() {
        return getDownloadApkPath();
    }
}
