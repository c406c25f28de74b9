/*
 * Routes a tapped push notification to MyConsultActivity. When the app's package shows up among
 * the first 20 running tasks, onPushClicked opens the screen from the current activity. Otherwise
 * it stores the flag "1" through CacheUtils and launches the app, and the launched activity must
 * then call openConsultFromNotify, which reads the flag, opens the screen and clears the flag. The
 * class also detects an EMUI launch from a push through a "rong" URI with isFromPush=true. It also
 * maps the type code of a JSON push payload to a Chinese tip message.
 */
package com.landatro.tiantanmrb.rcloud.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.zhuxing.frame.utils.DeviceRomUtils;

import java.util.List;

/**
 * 融云推送通知工具类
 */
public class PushNotificationUtils {

    /**
     * 判断应用是否在前台
     * @param pageName 应用包名
     * @return true在前台，false不在前台
     */
    public static boolean isAppOnTop(String pageName){
        // Asks for up to 20 tasks, most recent first; get(0) below assumes the list is not empty,
        // and an empty list throws IndexOutOfBoundsException.
        ActivityManager manager= (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos=manager.getRunningTasks(20);
        //若位于首页
        if(runningTaskInfos.get(0).topActivity.getPackageName().equals(pageName)){
            return true;
        }else {//若位于其他页面的话
            for (ActivityManager.RunningTaskInfo taskInfo:runningTaskInfos) {
                if(taskInfo.topActivity.getPackageName().equals(pageName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断通知栏启动
     */
    public static boolean isLaunchedFromPush(Activity activity){
        try {
            if(DeviceRomUtils.getRomType().equals("sys_emui")){
                if(activity.getIntent().getData() != null){
                    if(activity.getIntent().getData().getScheme() != null && activity.getIntent().getData().getScheme().equals("rong")){
                        if(activity.getIntent().getData().getQueryParameter("isFromPush") != null && activity.getIntent().getData().getQueryParameter("isFromPush").equals("true")){
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openConsultFromNotify(Activity activity){
        //看通知栏推送是否需要打开会诊列表
        String isNotifyFromAppKilled = getNotifyFromAppKilled();
        // A null or empty flag means there is no pending jump, and only "1" triggers one. Clearing
        // it to "" after starting the screen stops a later normal launch from opening it again.
        if(!TextUtils.isEmpty(isNotifyFromAppKilled)){
            if(isNotifyFromAppKilled.equals("1")){//从融云通知栏打开app之后,就把这个缓存值清空
                activity.startActivity(new Intent(activity, MyConsultActivity.class));
                setNotifyFromAppKilled(activity, "");
            }
        }
    }

    // 保存 是否从通知栏点击启动的标志
    public static void setNotifyFromAppKilled(Context context, String isFromRCloud) {
        CacheUtils.saveNotifyFromAppKilled( context, isFromRCloud);
    }

    // 获取 是否从通知栏点击启动的标志
    public static String getNotifyFromAppKilled() {
        return CacheUtils.getNotifyFromAppKilled();
    }

    //启动APP
    public static void launchApp(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Resolves the launcher activity of the app by its fixed package name.
        Intent intent = packageManager.getLaunchIntentForPackage("com.landatro.tiantanmrb");
        context.startActivity(intent);
    }

    public static void onPushClicked(Context context) {
        try {

            // The running-app branch starts the screen from MainApplication.currentActivity. If
            // that is null, the resulting NullPointerException is caught and logged below, and
            // nothing opens.
            if(PushNotificationUtils.isAppOnTop("com.landatro.tiantanmrb")){
                Intent intent = new Intent(MainApplication.currentActivity, MyConsultActivity.class);
                MainApplication.currentActivity.startActivity(intent);
            }else {
                //把是否从融云通知栏点击进去的标志存入本地, 用于打开应用之后跳转到会诊页面
                setNotifyFromAppKilled(context, "1");
                //launchApp
                launchApp(context);
            }

        } catch (Exception e) {
            Log.e("融云推送-点击异常", e.toString());
            e.printStackTrace();
        }
    }


    public static  String getPushTipMessage(String pushContent){
        String type = "";
        String tipMessage = "";
        String result = "";
        // contains("type") is only a substring test, so the value read below may still be null or
        // empty. Examples: {"type":"31"} gives the reply-timeout cancel text, {"type":"99"} gives
        // "未知类型：99", and non-JSON or null input gives "".
        if(isValidJson(pushContent) && pushContent.contains("type")){//判断是不是集团业务自定义消息
            JSONObject jsonObject = JSONObject.parseObject(pushContent);
            type = jsonObject.getString("type");
            tipMessage = "";

            Log.e("融云推送-tipMessage", String.valueOf(type));
            if(!TextUtils.isEmpty(type)){//添加提示语
                switch (type) {
                    case "11":
                        tipMessage = "医生已结束订单";
                        break;

                    case "12":
                        tipMessage = "由于医生无法回答您的问题，本次咨询已取消，如果您支付了费用，系统会为您自动退款";
                        break;

                    case "13":
                        tipMessage = "医生发起了电话";
                        break;

                    case "31":
                        tipMessage = "由于医生长时间未回复，本次咨询已取消，如果您支付了费用，系统会为您自动退款";
                        break;

                    case "32":
                        tipMessage = "咨询时间/条数已达上限，本次咨询完成。";
                        break;

                    default:
                        tipMessage = "未知类型："+type;
                        break;
                }
            }else {
                tipMessage = "";
            }
        }else {
            tipMessage = "";
        }
        result = tipMessage;
        return result;
    }

    public static boolean isValidJson(String json) {
        boolean isValidJson = false;
        // Null or empty input is false without parsing. Malformed text makes parseObject throw
        // JSONException, which also maps to false.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSON.parseObject(json);
                isValidJson = true;
            } catch (JSONException e) {
                isValidJson = false;
            }
        }
        return isValidJson;
    }
}
