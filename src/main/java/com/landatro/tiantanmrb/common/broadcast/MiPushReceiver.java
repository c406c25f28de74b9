/*
 * Handles Xiaomi push SDK callbacks for the app. Arrival, pass-through and command callbacks only
 * copy message or command values into instance fields. A notification click is routed by its
 * "type" extra to a report screen, a version update or web page, a drug reminder screen, or an
 * app-status check that either posts an EventBus event or launches MainActivity. Clicks without a
 * type fall back to treating JSON content that has an "objectName" field as a chat push. A
 * successful registration also has the helper read the registration id and subscribe to a topic.
 */
package com.landatro.tiantanmrb.common.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.service.UpdateVersionService;
import com.landatro.tiantanmrb.home.ui.DrugRemindMsgActivity;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.util.MiPushHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zhuxing.frame.utils.AppUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * Latest values copied from push callbacks and command results; each callback overwrites only
     * the fields its branch reaches, so they hold the most recent message rather than any history.
     */
    private String regId;
    private String alias;
    private String topic;
    private String userAccount;
    private String content;
    private String acceptStartTime;
    private String acceptEndTime;
    private long lastReceivedTime = -1;
    private Map<String, String> extras;
    private String pendingAlias;
    private String pendingTag;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Content is always stored, but of topic, alias, user account and extras only the first
        // non-empty one in this order is kept; a message carrying both a topic and an alias
        // updates topic alone.
        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        } else if (!message.getExtra().isEmpty()) {
            extras = message.getExtra();
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        this.content = message.getContent();
        // All routing below is driven by these extras; a missing "type" key gives null, which
        // takes the else branch rather than the switch.
        extras = message.getExtra();
        String drugMsgId = extras.get("drugMsgId");
        String type = extras.get("type");
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "report":
                    openReportScan(context, extras);
                    break;
                // For "0" and "5" the app-status routing runs first, then a report_push flag is
                // saved and an event of type 6 is posted; with the app in status 1 or 2,
                // subscribers therefore receive type 14 followed by type 6.
                case "0":
                case "5":
                    routeAlertByStatus(context, type);
                    SharedPreferencesUtils.put(context, "report_push", true);
                    EventMessage eventBusMessage = new EventMessage();
                    eventBusMessage.setType(6);
                    EventBus.getDefault().post(eventBusMessage);
                    break;
                // These two types share one path whose outcome is decided by the "is_web" extra.
                case "2":
                case "4":
                    dispatchWebMessage(context, extras);
                    break;
                case "6":
                    openDrugRemind(context, extras);
                    break;
                case "7":
                    routeNoticeByStatus(context, type);
                    break;
                // Unknown type values are ignored and no screen is opened.
                default:
                    break;
            }
        } else {
            // Without a type, the content is parsed as JSON; parse errors are caught and logged,
            // so non-JSON content opens nothing, and only an object with a non-empty "objectName"
            // is handed to the chat push handler.
            if (!TextUtils.isEmpty(this.content)) {
                JSONObject rongMsgContent = null;
                try {
                    rongMsgContent = JSON.parseObject(this.content);
                } catch (JSONException e) {
                    Log.e("小米推送-点击", "消息内容非JSON格式");
                }
                if (rongMsgContent != null && !TextUtils.isEmpty(rongMsgContent.getString("objectName"))) {
                    Log.e("小米推送-点击", "融云推送-我的咨询");
                    PushNotificationUtils.onPushClicked(context);
                }
            }

        }
        // Topic or alias is recorded after routing, only one of them, with topic taking
        // precedence.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Uses the same first-non-empty field selection as the pass-through callback; when only
        // extras are present a toast shows the drugMsgId, which reads "drugMsgIdnull" if that key
        // is absent.
        this.content = message.getContent();
        Log.e("小米推送", "接收消息成功");
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        } else if (!message.getExtra().isEmpty()) {
            extras = message.getExtra();
            CommonUtils.showToast("drugMsgId" + extras.get("drugMsgId"));
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are taken by position, with a null or too-short list giving null, so a command
        // reporting one argument leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each command updates its fields only when the result code is 0; any other code leaves
        // the previous values in place. For "accept-time" the first and second arguments become
        // acceptStartTime and acceptEndTime.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;

            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                acceptStartTime = cmdArg1;
                acceptEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // On successful registration the id is stored, then the helper reads the id and
            // subscribes to the fixed topic "1.0.1"; a failed registration does nothing, so no
            // subscription happens.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                MiPushHelper.getRegId(context);
                MiPushHelper.subscribeTopic(context, "1.0.1", null);
            }
        }
    }

    /**
     * Chooses by the "is_web" extra: "0" runs the version check, "1" opens a web page, and a
     * missing or other value does nothing.
     */
    private void dispatchWebMessage(Context context, Map<String, String> mExtra) {
        String is_web = mExtra.get("is_web");
        // 0表示新版本更新
        if ("0".equals(is_web)) {
            checkVersionUpdate(context, mExtra);
        } else if ("1".equals(is_web)) {
            openHtmlPage(context, mExtra);
        }
    }

    /**
     * 检查版本并更新
     */
    private void checkVersionUpdate(Context context, Map<String, String> extras) {
        // An update is started only when the pushed version differs from the running versionName;
        // for example, running "2.0" with a push of "2.1" starts UpdateVersionService with the
        // pushed url, and a missing version also counts as different because equals(null) is
        // false.
        String version = extras.get("version");
        String url = extras.get("url");
        boolean isNewVersion = MainApplication.versionName.equals(version);
        if (!isNewVersion) {
            Intent updateIntent = new Intent(context, UpdateVersionService.class);
            int nameID = R.string.app_name;
            updateIntent.putExtra("titleId", nameID);
            updateIntent.putExtra("url", url);
            // 下载应用更新
            context.startService(updateIntent);
        }
    }

    private void openHtmlPage(Context context, Map<String, String> extras) {
        String url = extras.get("url");
        Intent intent = new Intent(context, HtmlActivity.class);
        // Starting an activity from a non-activity context such as this receiver requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 消息类型，仅做启动参数
        intent.putExtra("urlType", 4);
        // The intent is already built, but nothing is started when the url extra is missing or
        // empty.
        if (!TextUtils.isEmpty(url)) {
            // url没有消息通知使用的是传来的url
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * 打开报告扫描（原报告扫描）
     *
     * @param extras 包含docId,docRowKey
     */
    private void openReportScan(Context context, Map<String, String> extras) {
        // Builds one DocIndex straight from the extras and passes it as a one-element list with
        // notifyFlag true; dataResource, existFlag and resoureceFlag are parsed as integers, so a
        // missing or non-numeric value throws NumberFormatException and the screen is never
        // opened.
        DocIndex docIndex = new DocIndex();
        docIndex.setDataResource(Integer.valueOf(extras.get("dataResource")));
        docIndex.setVisitId(extras.get("visitId"));
        docIndex.setDocId(extras.get("docId"));
        docIndex.setHospitalNo(extras.get("hospitalNo"));
        docIndex.setPatientId(extras.get("patientId"));
        docIndex.setExistFlag(Integer.valueOf(extras.get("existFlag")));
        docIndex.setResourceFlag(Integer.parseInt(extras.get("resoureceFlag")));
        docIndex.setReportName(extras.get("reportName"));
        docIndex.setReportType(extras.get("reportType"));
        docIndex.setReportNo(extras.get("reportNo"));
        docIndex.setReportClass(extras.get("reportClass"));
        docIndex.setReportDateTime(DateUtil.parseDateTime(extras.get("reportDateTime")));
        docIndex.setDocRowkey(extras.get("docRowKey"));
        docIndex.setExistFlag(Integer.parseInt(extras.get("existFlag")));
        docIndex.setFileType(extras.get("fileType"));
        docIndex.setImageAccNo(extras.get("imageAccNo"));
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
     * 根据报告Id打开报告扫描
     */
    private void openReportById(Context context, Map<String, String> extras) {
        // Unlike openReportScan, no DocIndex list is built; the screen receives only msgId,
        // enterflag 3 and notifyFlag.
        String msgId = extras.get("msgId");
        Intent intent;
        intent =
            new Intent(context, DiagnoseReportScanActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("enterflag", 3);
        bundle.putBoolean("notifyFlag", true);
        bundle.putString("msgId", msgId);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开用药提醒页面
     */
    private void openDrugRemind(Context context, Map<String, String> extras) {
        // The three extras are forwarded unchanged; any absent key becomes a null extra on the
        // intent.
        String drugMsgId = extras.get("drugMsgId");
        String date = extras.get("date");
        String time = extras.get("time");
        Intent intent_drug = new Intent(context, DrugRemindMsgActivity.class);
        intent_drug.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_drug.putExtra("drugMsgId", drugMsgId);
        intent_drug.putExtra("date", date);
        intent_drug.putExtra("time", time);
        context.startActivity(intent_drug);
    }

    /**
     * 跟进通知推送状态显示消息页面
     */
    private void routeNoticeByStatus(Context context, String msgType) {
        Intent intent_3;
        // Status 1 or 2 only posts an event of type 9; status 3, which the inline comment treats
        // as the app being closed, launches MainActivity with the message type; any other status
        // does nothing.
        int appSatus = AppUtils.getAppStatus(context, MainApplication.packageName);
        switch (appSatus) {
            case 1:
            case 2:
                EventMessage eventBusMessage = new EventMessage();
                eventBusMessage.setType(9);
                EventBus.getDefault().post(eventBusMessage);
                break;
            case 3:
                // 应用关闭，打开应用
                intent_3 = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msgType", msgType);
                intent_3.putExtras(bundle);
                intent_3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_3);
                break;
            default:
                break;
        }

    }

    /**
     * 根据状态判断提醒显示消息提醒
     */
    private void routeAlertByStatus(Context context, String msgType) {
        Intent intent;
        // Mirrors routeNoticeByStatus but posts event type 14 for status 1 or 2; status 3 launches
        // MainActivity carrying msgType, and other statuses are ignored.
        int appSatus = AppUtils.getAppStatus(context, MainApplication.packageName);
        switch (appSatus) {
            case 1:
            case 2:
                EventMessage eventBusMessage = new EventMessage();
                eventBusMessage.setType(14);
                EventBus.getDefault().post(eventBusMessage);
                break;
            case 3:
                // 应用关闭，打开应用
                intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msgType", msgType);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
