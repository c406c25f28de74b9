/*
 * Receives Huawei push callbacks. The token is stored in StoragePaths.pushToken, while
 * pass-through messages and connection state are only logged. Notification open and button-click
 * events drive navigation: the notification is cancelled, a JSON object is dug out of the
 * "pushMsg" extra, and its "type" selects one of several actions. These are opening MainActivity,
 * starting a version update or web page, showing a drug reminder, reporting app status, or opening
 * a diagnosis report. Helpers that start activities add FLAG_ACTIVITY_NEW_TASK because they run
 * from a receiver context.
 */
package com.landatro.tiantanmrb.common.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.common.service.UpdateVersionService;
import com.landatro.tiantanmrb.home.ui.DrugRemindMsgActivity;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class HMSPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        // Kept in a static field so other code can read the latest token; the belongId extra is
        // only logged.
        StoragePaths.pushToken = token;
        Logger.d("华为移动服务 onToken ："+"  " + content);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "Receive a Push pass-by message： " + new String(msg, "UTF-8");
            Logger.d("华为移动服务：  "+content);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Returns false after logging; the message is not otherwise handled here.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        String eventStr = event.name();
        String eventmsg = extras.toString();

        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the fallback when the extra is absent, so only a real id cancels a
            // notification.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }

            String content = "receive extented notification message: " + extras.getString("pushMsg");

            // 获取推送的数据
            String pushData =extras.getString("pushMsg");
            // Each step tolerates missing data. An empty pushMsg gives a null array, an empty
            // array gives no params, and empty params give an empty object whose null type then
            // matches no case. For example, pushMsg [{"params":"{\"type\":\"6\"}"}] yields type
            // "6".
            JSONArray pushArray = TextUtils.isEmpty(pushData) ? null : JSON.parseArray(pushData);
            String jsonString = (pushArray == null || pushArray.isEmpty()) ? null : ((JSONObject) pushArray.get(0)).getString("params");
            JSONObject jsonObject = TextUtils.isEmpty(jsonString) ? new JSONObject() : JSON.parseObject(jsonString);

            String msgType = jsonObject.getString("type");
            Logger.d("通知栏消息点击  msgType: " + msgType);

            // A null type becomes an empty string because switching on a null String throws;
            // unlisted types do nothing.
            switch (msgType == null ? "" : msgType) {
                case "0":
                case "5":
                    openMainActivity(context, msgType);
                    break;
                case "2":
                case "4":
                    dispatchWebMessage(context, jsonObject);
                    break;
                case "6":   //服药提醒
                    openDrugRemind(context, jsonObject);
                    break;
                case "7":
                    handleAppStatusNotify(context, msgType);
                    break;
                case "report":  //查看指定报告
                    openReportScan(context, jsonObject);
                    break;
            }

            Logger.d("华为移动服务："+"  " + content);
        }

        // The superclass handler runs for every event, after any navigation above.
        super.onEvent(context, event, extras);
    }


    /**
     * 记录推送的连接状态
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            Logger.d("华为移动服务："+" " + content);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 根据 is_web 更新版本或打开网页
     */
    private void dispatchWebMessage(Context context, JSONObject jsonObject) {
        String is_web = jsonObject.getString("is_web");

        // Only "0" and "1" lead anywhere; any other or missing is_web value is ignored.
        if ("0".equals(is_web)) {
            startUpdateService(context, jsonObject);
        } else if ("1".equals(is_web)) {
            openHtmlPage(context, jsonObject);
        }

    }


    private void startUpdateService(Context context, JSONObject jsonObject) {
        String version = jsonObject.getString("version");
        String url = jsonObject.getString("url");

        // Starts the update only when the pushed version differs from the running versionName. A
        // missing version also counts as different, because equals(null) returns false.
        if (!MainApplication.versionName.equals(version)) {
            Intent updateIntent = new Intent(context, UpdateVersionService.class);
            updateIntent.putExtra("titleId", R.string.app_name);
            updateIntent.putExtra("url", url);
            context.startService(updateIntent);
        }

    }


    private void openHtmlPage(Context context, JSONObject jsonObject) {
        String url = jsonObject.getString("url");
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is started when url is empty, even though the intent is already built.
        intent.putExtra("urlType", 4);

        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
            context.startActivity(intent);
        }

    }


    private void openReportScan(Context context, JSONObject jsonObject) {
        // Numeric fields arrive as strings and are parsed with Integer.valueOf or parseInt. A
        // missing or non-numeric value therefore throws NumberFormatException out of onEvent.
        DocIndex docIndex = new DocIndex();
        docIndex.setDataResource(Integer.valueOf(jsonObject.getString("dataResource")));
        docIndex.setVisitId(jsonObject.getString("visitId"));
        docIndex.setDocId(jsonObject.getString("docId"));
        docIndex.setHospitalNo(jsonObject.getString("hospitalNo"));
        docIndex.setPatientId(jsonObject.getString("patientId"));
        docIndex.setExistFlag(Integer.valueOf(jsonObject.getString("existFlag")));
        docIndex.setResourceFlag(Integer.parseInt(jsonObject.getString("resoureceFlag")));
        docIndex.setReportName(jsonObject.getString("reportName"));
        docIndex.setReportType(jsonObject.getString("reportType"));
        docIndex.setReportNo(jsonObject.getString("reportNo"));
        docIndex.setReportClass(jsonObject.getString("reportClass"));
        docIndex.setReportDateTime(DateUtil.parseDateTime(jsonObject.getString("reportDateTime")));
        docIndex.setDocRowkey(jsonObject.getString("docRowKey"));
        docIndex.setExistFlag(Integer.parseInt(jsonObject.getString("existFlag")));
        docIndex.setFileType(jsonObject.getString("fileType"));
        docIndex.setImageAccNo(jsonObject.getString("imageAccNo"));

        // The single report goes in a one-element list, passed as a serializable "docIndexes"
        // extra with notifyFlag set to true.
        ArrayList<DocIndex> docIndexes = new ArrayList<>();
        docIndexes.add(docIndex);

        Intent intent = new Intent(context, DiagnoseReportScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("docIndexes", docIndexes);
        bundle.putBoolean("notifyFlag", true);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


    /**
     * Opens the same report screen by message id instead, passing enterflag 3 and msgId rather
     * than a DocIndex list.
     */
    private void openReportScanByMsgId(Context context, JSONObject jsonObject) {
        String msgId = jsonObject.getString("msgId");

        Intent intent = new Intent(context, DiagnoseReportScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("enterflag", 3);
        bundle.putBoolean("notifyFlag", true);
        bundle.putString("msgId", msgId);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }


    private void openDrugRemind(Context context, JSONObject jsonObject) {
        // drugMsgId, date and time are forwarded as strings, possibly null, exactly as the GeTui
        // receiver forwards them.
        String drugMsgId = jsonObject.getString("drugMsgId");
        String date = jsonObject.getString("date");
        String time = jsonObject.getString("time");

        Intent intent_drug = new Intent(context, DrugRemindMsgActivity.class);
        intent_drug.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_drug.putExtra("drugMsgId", drugMsgId);
        intent_drug.putExtra("date", date);
        intent_drug.putExtra("time", time);
        context.startActivity(intent_drug);
    }


    private void handleAppStatusNotify(Context context, String msgType) {
        // Statuses 1 and 2 post an EventMessage of type 9 on the default EventBus. Status 3
        // launches MainActivity carrying msgType, and any other status does nothing.
        int appSatus = AppUtils.getAppStatus(context, MainApplication.packageName);
        switch (appSatus) {
            case 1:
            case 2:
                com.landatro.tiantanmrb.common.EventMessage eventBusMessage7 = new com.landatro.tiantanmrb.common.EventMessage();
                eventBusMessage7.setType(9);
                EventBus.getDefault().post(eventBusMessage7);
                break;
            case 3:
                Intent intent_3 = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msgType", msgType);
                intent_3.putExtras(bundle);
                intent_3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_3);
                break;
        }
    }


    private void openMainActivity(Context context, String msgType) {
        // Unlike handleAppStatusNotify, only status 3 leads anywhere, starting MainActivity with
        // msgType; other statuses do nothing.
        int appSatus = AppUtils.getAppStatus(context, MainApplication.packageName);
        switch (appSatus) {
            case 3:
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msgType", msgType);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }



}
