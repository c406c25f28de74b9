/*
 * Handles broadcasts from the GeTui push SDK by switching on the integer "action" extra. For a
 * payload broadcast it first sends a feedback receipt for the task and message ids, then parses
 * the payload as JSON. It opens DrugRemindMsgActivity when the type is "6" and appends the raw
 * payload to the shared logBuffer. Other branches read the client id, log the online state, or
 * turn a tag-setting result code into a log message.
 */
package com.landatro.tiantanmrb.common.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.home.ui.DrugRemindMsgActivity;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushReceiver;

public class GeTuiPushReceiver extends PushReceiver{

    /**
     * Static and process-wide: every received payload is appended with a newline, and nothing in
     * this class clears it.
     */
    public static StringBuilder logBuffer = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset before fastjson parses it into an
                    // object.
                    String data = new String(payload);
                    JSONObject jsonObject = JSON.parseObject(data);
                    String msgType = jsonObject.getString("type");
                    String drugMsgId = jsonObject.getString("drugMsgId");
                    String date = jsonObject.getString("date");
                    String time = jsonObject.getString("time");

                    // A missing type becomes an empty string because switching on a null String
                    // throws NullPointerException. Only "6" leads to an action; other types are
                    // just logged.
                    switch (msgType == null ? "" : msgType) {
                        case "6":
                            Intent intent_drug = new Intent(context, DrugRemindMsgActivity.class);
                            // NEW_TASK is required to start an activity from the receiver's
                            // non-activity context.
                            intent_drug.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent_drug.putExtra("drugMsgId", drugMsgId);
                            intent_drug.putExtra("date", date);
                            intent_drug.putExtra("time", time);
                            context.startActivity(intent_drug);
                            break;
                    }

                    logBuffer.append(data);
                    logBuffer.append("\n");

                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                break;

            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                String text = "设置标签失败, 未知异常";
                // The code string is converted to an int and mapped to a message, and any value
                // not listed keeps the default text set above. For example, "20003" yields the
                // duplicate-tag message.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        text = "还未登陆成功";
                        break;

                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        text = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }

                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + text);
                break;

            default:
                break;
        }
    }
}
