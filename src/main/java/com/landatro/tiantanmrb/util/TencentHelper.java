/*
 * Builds a Tencent SDK instance for the QQ app id, using the application context from
 * MainApplication.
 */
package com.landatro.tiantanmrb.util;

import com.landatro.tiantanmrb.MainApplication;
import com.tencent.tauth.Tencent;

/**
 * QQ 分享
 */
public class TencentHelper {

    public static final String APP_ID = "YOUR_QQ_APP_ID";

    public static Tencent createTencent() {
        return Tencent.createInstance(APP_ID, MainApplication.getAppContext());
    }
}
