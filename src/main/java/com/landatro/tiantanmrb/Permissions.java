/*
 * Names the custom permissions for GeTui and Xiaomi push, each including the application id.
 */
package com.landatro.tiantanmrb;

public final class Permissions {

    public static final class PermissionNames {


        // 个推推送权限
        public static final String GETUI_SERVICE = "getui.permission.GetuiService.com.landatro.tiantanmrb";

        // 小米推送权限
        public static final String MIPUSH_RECEIVE = "com.landatro.tiantanmrb.permission.MIPUSH_RECEIVE";
    }
}
