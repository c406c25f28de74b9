/*
 * Runs one consultation chat screen on top of the RongIM conversation UI. It reads the consult and
 * chat target from the launching intent, then asks the server for the remaining time, the message
 * quota and the attachments, shows the matching bottom bar and inserts or sends the intake
 * messages for the current status. The pair status and statusOther is shared mutable state: server
 * replies, EventBus events, the title-bar timer and the send listener all rewrite it, then call
 * updateStatusView and often sendConsultMessages. Per-consult flags stored in SharedPreferences
 * under consultBillId keep one-time tips from being added twice across visits. Payment,
 * cancellation and closing go through POST calls whose success posts a type 16 refresh event.
 */
package com.landatro.tiantanmrb.rcloud.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alipay.sdk.app.PayTask;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.ActivityUtil;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.util.WeChatPay;
import com.landatro.tiantanmrb.util.alipay.AlipayConfig;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.popup.ConversationOperatePopup;
import com.landatro.tiantanmrb.common.popup.PaySelectPopup;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.ConversationTitleBar;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.model.ConsultAttach;
import com.landatro.tiantanmrb.rcloud.model.MessageSendFlag;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rcloud.model.VisitRecord;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.landatro.tiantanmrb.rn.JsToJavaModule;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.drew.lang.annotations.NotNull;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 会话页面（自定义）
 */
public class ConversationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ConversationActivity";

    /**
     * Anchor view for the payment channel popup, which showAtBottom places against this root
     * layout.
     */
    private LinearLayout rootView;

    // 标题栏
    private ConversationTitleBar titleBar;
    /**
     * Row inside the custom title bar that holds the countdown and the remaining-message count.
     * updateStatusView shows it only for status 20 or 40 with statusOther 0 or 1 and hides it in
     * every other branch.
     */
    private LinearLayout remainLayout;

    // 状态栏
    private LinearLayout statusBarLayout;
    /**
     * Banner text that updateStatusView sets for the queue position, the slow-reply notice or the
     * unpaid deadline; statusBarLayout is its container and is hidden when no banner applies.
     */
    private TextView statusBarText;

    // 扩展栏
    private LinearLayout extensionBar;
    /**
     * Bottom action button whose label doubles as its mode: onClick only acts when the text reads
     * 再次咨询, which is set for status 200, while the cancelled labels leave it inert.
     */
    private Button infoButton;
    private LinearLayout payLayout;
    /**
     * Shows priceText while the status is 1; payInstantText beside it opens the payment channel
     * popup.
     */
    private TextView paySumText;
    private TextView payInstantText;

    // 更多操作菜单
    private ConversationOperatePopup popupMenu;

    // 支付渠道弹框
    private PaySelectPopup payChannelDialog;

    /**
     * Created lazily on the first successful WeChat order in payByWechat and unregistered in
     * onDestroy, so it stays null if that path never runs.
     */
    private IWXAPI wxApi;


    /**
     * Built once by showCancelOrderDialog and reused on later openings; its window content is
     * swapped in after each show.
     */
    private AlertDialog cancelDialog;

    // 途中剩余时间、图文条数
    private long remainTime;
    /**
     * Messages left under the quota: msgLimit minus currentNum from the server, e.g. a limit of 20
     * with 17 used gives 3. onSent lowers it for each counted message outside status 20, and
     * reaching 0 while msgLimit is non-empty closes the consult.
     */
    private int remainCount;

    /**
     * Key for every server call in this class and for the SharedPreferences entry that stores this
     * consult's MessageSendFlag JSON.
     */
    private String consultBillId;
    /**
     * Chat partner id read from the launch Uri's targetId query parameter; every insert and send
     * here targets a private conversation with it.
     */
    private String targetId;

    /**
     * Status pair, compared only as string literals. It is copied from the intent's consult, then
     * overwritten by loadAttachList, EventBus events, the timer, the quota check, payment and
     * first-reply callbacks; each writer follows up with updateStatusView so the bars match the
     * new pair.
     */
    private String status;
    private String statusOther;
    /**
     * Formatted once in initData from the intent's price and never refreshed, even after
     * loadAttachList copies new server fields into consult.
     */
    private String priceText;

    /**
     * Consult passed in the intent. loadAttachList later copies the vote, reservation, pay type,
     * queue count and pay timeout values from the server into it, so later view updates and tips
     * read server values.
     */
    private MyConsult consult;
    /**
     * Null until loadAttachList succeeds. sendConsultMessages turns each entry's attachUrl into an
     * image message; a null or empty list simply means no images are inserted or sent.
     */
    private List<ConsultAttach> attachList;

    /**
     * Built once in initData and never rebuilt. Its JSON text becomes the extra of outgoing text,
     * image, voice and rich messages and is embedded as the extra key of every visit, report and
     * tips payload, so none of those builders may run before initData.
     */
    private JSONObject extraJson;

    /**
     * Set only when cancelConsult succeeds; sendConsultMessages adds the type 25 reason tip only
     * while this is non-empty.
     */
    private String cancelReason;
    /**
     * Quota text from the last counters response. Empty or null means no quota: remainCount is
     * left unchanged, setRemainCount receives false, and onSent never closes the consult on count.
     */
    private String msgLimit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no consult to show, so the screen finishes before connecting,
        // registering for events or inflating the layout.
        if (null == bundle) {
            finish();
        } else {

            // Asks RongCloudHelper to reconnect before the chat UI is built; onSend repeats the
            // same call before each outgoing message.
            RongCloudHelper.reconnect(true);

            // Registered before the views exist; onEvent posts all its work through runOnUiThread,
            // and onDestroy unregisters.
            EventBus.getDefault().register(this);
            // The calls below run in a fixed order: initData calls updateStatusView, so views must
            // be bound first; the send listener from initListeners reads extraJson built by
            // initData; loading the counters comes last because its success chains into
            // loadAttachList and sendConsultMessages, which need everything above.
            setContentView(R.layout.activity_conversation);

            // 绑定视图
            bindViews();

            // 初始化页面数据
            initData();

            // 初始化监听事件
            initListeners();

            // 检查传递数据
            checkIntentData();

            // 加载剩余时间、图文条数
            loadRemainTimeAndNumbers();
        }
    }

    /**
     * EventBus may call this on the posting thread, so all handling is posted to the UI thread.
     * Type 17 carries a JSON array of records, 18 a sender user id, 21 a status JSON object and 20
     * no payload; other types, including the 16 this class posts itself, fall through untouched.
     */
    @Subscribe
    public void onEvent(final EventMessage event) {

        runOnUiThread(new Runnable() {
            @Override public void run() {

                String jsonData = event.getData();
                switch (event.getType()) {

                    case 17:
                        sendHistoryRecords(jsonData);
                        break;
                    case 18:
                        String senderUserId = event.getData();
                        String dUserId = consult.getdUserId();
                        // A message from the consult's dUserId while the state is 20/0 triggers
                        // the first-reply call, which moves the state to 40/1; later messages skip
                        // it because the status no longer matches.
                        if (senderUserId.equals(dUserId) && "20".equals(status) && "0".equals(statusOther)) {
                            requestFirstReply(consultBillId);
                        }
                        break;
                    case 21:
                        handleStatusEvent(jsonData);
                        break;
                    case 20:
                        // Event 20 switches to 20/0 and sends the waiting tip; the server status
                        // loaded afterwards may still override that pair.
                        onDoctorAccepted();
                        break;
                }
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {

        // Each cast assumes activity_conversation contains these ids with these view types; a
        // mismatch throws a ClassCastException here.
        rootView = (LinearLayout) findViewById(R.id.ll_root_view);

        titleBar = (ConversationTitleBar) findViewById(R.id.conversationTitleBar);
        // The countdown row belongs to the custom title bar, so it is fetched from the bar instead
        // of the activity layout.
        remainLayout = titleBar.getLl_remain();

        statusBarLayout = (LinearLayout) findViewById(R.id.rc_custom_status_bar);
        statusBarText = (TextView) findViewById(R.id.rc_custom_status_bar_text);

        extensionBar = (LinearLayout) findViewById(R.id.ext_main_bar);
        infoButton = (Button) findViewById(R.id.rc_custom_bt_info);
        payLayout = (LinearLayout) findViewById(R.id.rc_custom_ll_pay);
        paySumText = (TextView) findViewById(R.id.rc_custom_tv_paySum);
        payInstantText = (TextView) findViewById(R.id.rc_custom_tv_payInstant);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {

        // Requires a data Uri carrying targetId and title and a Serializable myConsult extra;
        // without a Uri the next line throws a NullPointerException.
        Intent intent = getIntent();
        Uri data = intent.getData();
        targetId = data.getQueryParameter("targetId");

        String title = data.getQueryParameter("title");
        titleBar.setTargetNameText(title);

        consult = (MyConsult) intent.getExtras().getSerializable("myConsult");
        // The bill id and status pair come from the intent copy first, so the screen renders
        // before any server response arrives.
        consultBillId = consult.getConsultBillId();
        status = consult.getStatus();
        statusOther = consult.getStatusOther();

        // Price prefixed with the yen sign and a space, e.g. 30 becomes ¥ 30; only the status 1
        // branch of updateStatusView displays it.
        priceText = "¥ " + consult.getPrice();
        titleBar.setVisitOfficeText(consult.getDeptName());

        // First render uses intent data only; loadAttachList renders again once the server's
        // status arrives.
        updateStatusView(status, statusOther);

        // 构建自定义参数(发送普通消息时的 extra 参数)
        extraJson = buildExtraParam();
    }

    /**
     * Holds four keys: the hospital number, the app code, a fixed service code and the consult id
     * as objectId. The same object instance is reused for the whole life of the screen.
     */
    private JSONObject buildExtraParam() {
        JSONObject jsonExtra = new JSONObject();

        jsonExtra.put("hospitalNo", consult.getHospitalNo());
        jsonExtra.put("appCode", StoragePaths.APP_CODE);
        jsonExtra.put("serviceCode", "10011");
        jsonExtra.put("objectId", consultBillId);

        return jsonExtra;
    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        // All four targets route to onClick, which dispatches by view id.
        titleBar.getLeftBtn().setOnClickListener(this);
        titleBar.getRightBtn().setOnClickListener(this);
        infoButton.setOnClickListener(this);
        payInstantText.setOnClickListener(this);

        // Runs when the title bar countdown ends. updateStatusByUpperLimit posts type 1 only while
        // the field status is still 40, so it runs before the field is overwritten; the screen
        // then switches to 200/3 locally in every case. Example: expiry in status 20 makes no
        // server call, but the button turns to 再次咨询 and the 200 case checks whether to push an
        // evaluation.
        titleBar.setTimerLintener(new ConversationTitleBar.TimerListener() {
            @Override public void onTimerFinished() {

                // 会话超过时间，系统取消
                updateStatusByUpperLimit(consultBillId, "1");

                status = "200";
                statusOther = "3";
                updateStatusView(status, statusOther);

                sendConsultMessages(status, statusOther);
            }
        });

        // 设置发送消息监听(发送TXT时，判断是否为预约或者回复状态，计算剩余图文条数，添加文本拓展)
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            /**
             * 发送消息时触发
             *
             * @param message 发送的消息内容
             *
             * @return 返回给 SDK 的消息内容
             */
            @Override public Message onSend(Message message) {

                // Runs before the extra is attached, on every outgoing message of any type.
                RongCloudHelper.reconnect(true);

                // Only these four SDK types get the extra here; custom types such as TipsMessage,
                // VisitMessage and ReportMessage carry extraJson inside the JSON their builders
                // produce.
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof TextMessage) {
                    TextMessage messageText = (TextMessage) messageContent;
                    messageText.setExtra(extraJson.toJSONString());
                } else if (messageContent instanceof ImageMessage) {
                    ImageMessage messageImage = (ImageMessage) messageContent;
                    messageImage.setExtra(extraJson.toJSONString());
                } else if (messageContent instanceof VoiceMessage) {
                    VoiceMessage messageVoice = (VoiceMessage) messageContent;
                    messageVoice.setExtra(extraJson.toJSONString());
                } else if (messageContent instanceof RichContentMessage) {
                    RichContentMessage messageRichContent = (RichContentMessage) messageContent;
                    messageRichContent.setExtra(extraJson.toJSONString());
                }

                // 不进行其他处理
                return message;
            }

            /**
             * 消息发送成功后的回调
             *
             * @param message message
             * @param errorCode 消息状态码
             *
             * @return true 表示消息由应用程序处理，不再由 SDK 处理(false时系统默认处理)
             */
            @Override public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {

                // 消息成功，消耗剩余图文条数，更新界面
                if (null == errorCode) {

                    // A null errorCode means the send succeeded; failed sends neither consume
                    // quota nor delete tips.
                    MessageContent messageContent = message.getContent();
                    if (messageContent instanceof TextMessage) {

                        // A message-level extra of "0" keeps a text out of the quota; any other
                        // extra, including null, counts.
                        String extra = message.getExtra();
                        if ("0".equals(extra)) {
                            // 不计入剩余条数
                        } else {
                            // In status 20 the count is only redrawn, not lowered. Example in
                            // status 40 with msgLimit "10" and remainCount 1: one text drops it to
                            // 0, the limit POST goes out with type "2" and the screen moves to
                            // 200/3.
                            if (!"20".equals(status)) {
                                remainCount--;
                            }

                            // 更新界面
                            titleBar.setRemainCount(remainCount, !TextUtils.isEmpty(msgLimit));

                            // 剩余图文条数达到上限，关闭会话
                            if (remainCount <= 0 && !TextUtils.isEmpty(msgLimit)) {

                                // Called before status is set to 200 because it only posts while
                                // the status is still 40.
                                updateStatusByUpperLimit(consultBillId, "2");

                                status = "200";
                                statusOther = "3";
                                updateStatusView(status, statusOther);

                                sendConsultMessages(status, statusOther);
                            }
                        }

                    } else if (messageContent instanceof ImageMessage) {

                    } else if (messageContent instanceof VoiceMessage) {
                        // Voice and rich content messages follow the same counting and closing
                        // rule as counted texts; image messages leave the count untouched.
                        if (!"20".equals(status)) {
                            remainCount--;
                        }

                        // 更新界面
                        titleBar.setRemainCount(remainCount, !TextUtils.isEmpty(msgLimit));

                        // 剩余图文条数达到上限，关闭会话
                        if (remainCount <= 0 && !TextUtils.isEmpty(msgLimit)) {

                            updateStatusByUpperLimit(consultBillId, "2");

                            status = "200";
                            statusOther = "3";
                            updateStatusView(status, statusOther);

                            sendConsultMessages(status, statusOther);
                        }
                    } else if (messageContent instanceof RichContentMessage) {
                        if (!"20".equals(status)) {
                            remainCount--;
                        }

                        // 更新界面
                        titleBar.setRemainCount(remainCount, !TextUtils.isEmpty(msgLimit));

                        // 剩余图文条数达到上限，关闭会话
                        if (remainCount <= 0 && !TextUtils.isEmpty(msgLimit)) {

                            updateStatusByUpperLimit(consultBillId, "2");

                            status = "200";
                            statusOther = "3";
                            updateStatusView(status, statusOther);

                            sendConsultMessages(status, statusOther);
                        }
                    } else if (messageContent instanceof TipsMessage) {

                        // 类型为24、25的提示消息发送后从本地删除
                        int messageId = message.getMessageId();

                        TipsMessage tipsMessage = (TipsMessage) messageContent;
                        String content = tipsMessage.getContent();
                        // Expects the tip content to be JSON with a type key, as buildTipsMessage
                        // writes it.
                        JSONObject jsonObject = JSON.parseObject(content);
                        String type = jsonObject.getString("type");
                        if ("24".equals(type) || "25".equals(type)) {
                            int[] messageIds = new int[]{ messageId };
                            RongIM.getInstance().deleteMessages(messageIds, null);
                        }
                    }
                }

                // False leaves the SDK's default handling of the sent message in place after this
                // bookkeeping.
                return false;
            }
        });
    }

    /**
     * 检查传递数据
     */
    private void checkIntentData() {
        // Only logs the launching intent; it changes no state and returns nothing.
        Log.d(LOG_TAG, "getIntent() = " + getIntent().toString());

        if (null != getIntent() && null == getIntent().getData()) {
        }
    }

    /**
     * 加载剩余时间、图文条数
     */
    private void loadRemainTimeAndNumbers() {
        // Queries the counters for this consult. loadTimerAndNumbers calls the same endpoint; this
        // variant also sets the maximum timer and starts loadAttachList on success.
        String url = ApiUrls.buildSecondaryGetUrl(
                "/consult/order/queryremaintimeandnumbers##1.0.0##", new String[]{ "consultBillId" },
                new String[]{ consultBillId });

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override public void onEntry(BaseEntry baseEntry) {

                String data = baseEntry.getData();
                JSONObject jsonObject = JSON.parseObject(data);
                String maxTime = jsonObject.getString("maxTime");           // 最大时间
                String currentTime = jsonObject.getString("currentTime");   // 当前系统时间
                String consultEndTime = jsonObject.getString("consultEndTime"); // 咨询结束时间
                String currentNum = jsonObject.getString("currentNum");     // 已发送消息条数(已消耗数量)
                // Stored in the field because onSent and the title bar read it later to decide
                // whether a quota exists at all.
                msgLimit = jsonObject.getString("msgLimit");                // 消息条数上限

                if (!TextUtils.isEmpty(consultEndTime) && !TextUtils.isEmpty(currentTime)) {
                    // Remaining time is the server's end time minus the server's current time,
                    // e.g. 5000 and 2000 give 3000, so the device clock plays no part; when either
                    // is empty the previous value, 0 at first, stays.
                    remainTime = Long.valueOf(consultEndTime) - Long.valueOf(currentTime);
                }
                if (!TextUtils.isEmpty(msgLimit) && !TextUtils.isEmpty(currentNum)) {
                    // Both values must parse as integers; Integer.valueOf throws a
                    // NumberFormatException on any other text.
                    remainCount = Integer.valueOf(msgLimit) - Integer.valueOf(currentNum);
                }

                // A running countdown appears only for status 40 or 20 with time left; any other
                // case shows the fixed maximum instead, which needs maxTime to be a numeric
                // string.
                if (("40".equals(status) || "20".equals(status)) && remainTime > 0) {
                    titleBar.setTimer(remainTime);
                } else {
                    titleBar.setMaxTimer(Long.valueOf(maxTime));
                }

                // The count row is updated only for a positive remainder in those statuses, so a
                // spent quota keeps whatever the bar showed before.
                if (("40".equals(status) || "20".equals(status)) && remainCount > 0) {
                    titleBar.setRemainCount(remainCount, !TextUtils.isEmpty(msgLimit));
                }

                // Chained here so attachments and the server status load only after this request
                // succeeds; a failed counters request leaves the intake messages unsent.
                loadAttachList();
            }
        });
    }

    /**
     * Type and flag pairs for buildTipsMessage. Several constants share the same text, and some
     * calls pass literals such as "20", "0" or "24" directly, so editing a constant changes only
     * the calls that name it.
     */
    private static final String TIPS_TYPE_WAITING = "20";
    private static final String TIPS_FLAG_WAITING = "0";

    private static final String TIPS_TYPE_TIPS = "00";
    private static final String TIPS_FLAG_TIPS = "0";

    private static final String TIPS_TYPE_CANCEL_ORDER = "20";
    private static final String TIPS_FLAG_CANCEL_ORDER = "0";

    private static final String TIPS_FLAG_FIRST_REPLY = "0";

    private static final String TIPS_TYPE_THANK_VOTE = "00";
    private static final String TIPS_FLAG_THANK_VOTE = "0";

    private static final String TIPS_TYPE_EVALUATION_VOTE = "23";
    private static final String TIPS_FLAG_EVALUATION_NEED_VOTE = "1";

    /**
     * 构建电子病历来访信息
     */
    private ArrayList<String> buildVisitMessages(List<VisitRecord> recordList) {
        // Returns null, not an empty list, for a null or empty input, and callers test for null.
        // Each entry is JSON text whose content and extra values are themselves JSON strings:
        // content holds visitType, visitTime, diagnose, visitOffice, operateDes and extraParam.
        ArrayList<String> visitMessageList = null;
        if (null != recordList && recordList.size() > 0) {
            visitMessageList = new ArrayList<>();

            for (VisitRecord visitRecord : recordList) {
                JSONObject jsonVisit = new JSONObject();
                JSONObject jsonContent = new JSONObject();


                jsonContent.put("visitType", visitRecord.getVisitTypeName());
                jsonContent.put("visitTime", visitRecord.getVisitTime());
                jsonContent.put("diagnose", visitRecord.getDiagnosis());
                jsonContent.put("visitOffice", visitRecord.getDeptName());
                jsonContent.put("operateDes", "相关就诊记录");

                // The record is serialized and re-parsed to get a mutable map of all its bean
                // properties; app, appName and objectName are then added, replacing any property
                // of the same name.
                String visitString = JSON.toJSONString(visitRecord);
                JSONObject extraParam = JSON.parseObject(visitString);
                extraParam.put("app", StoragePaths.APP_CODE);
                extraParam.put("appName", StoragePaths.APP_CODE);
                extraParam.put("objectName", "Mocire:VisitMsg");
                jsonContent.put("extraParam", extraParam.toJSONString());

                jsonVisit.put("content", jsonContent.toJSONString());
                jsonVisit.put("extra", extraJson.toJSONString());

                visitMessageList.add(jsonVisit.toJSONString());
            }
        }

        return visitMessageList;
    }

    /**
     * 构建电子病例文件报告信息
     */
    private ArrayList<String> buildReportMessages(List<DocIndex> docList) {
        // Same shape and null rule as buildVisitMessages, with the report type code turned into
        // its label; an unknown code gives an empty label.
        ArrayList<String> reportMessageList = null;
        if (null != docList && docList.size() > 0) {
            reportMessageList = new ArrayList<>();

            for (DocIndex docIndex : docList) {
                JSONObject jsonReport = new JSONObject();
                JSONObject jsonContent = new JSONObject();

                jsonContent.put("reportType", getReportTypeName(docIndex.getReportType()));
                jsonContent.put("reportClass", docIndex.getReportClass());
                jsonContent.put("reportName", docIndex.getReportName());

                // The whole DocIndex travels in extraParam as its own JSON string, next to the
                // three display fields above.
                String reportString = JSON.toJSONString(docIndex);
                JSONObject extraParam = JSON.parseObject(reportString);
                extraParam.put("app", StoragePaths.APP_CODE);
                extraParam.put("appName", StoragePaths.APP_CODE);
                extraParam.put("objectName", "Mocire:ReportMsg");
                jsonContent.put("extraParam", extraParam.toJSONString());

                jsonReport.put("content", jsonContent.toJSONString());
                jsonReport.put("extra", extraJson.toJSONString());

                reportMessageList.add(jsonReport.toJSONString());
            }
        }

        return reportMessageList;
    }

    /**
     * 构建提示消息
     */
    private String buildTipsMessage(final @NotNull String type,
                                    final @NotNull String flag,
                                    final @NotNull String tips,
                                    final @Nullable String extras,
                                    final @Nullable String extraParam) {

        // Returns a two-level JSON string: the outer object holds content, the string form of
        // type, flag and tips, plus extra, the string form of extraJson. extras and extraParam are
        // left out when null or empty, as TextUtils.isEmpty treats both alike.
        JSONObject jsonTips = new JSONObject();
        JSONObject jsonContent = new JSONObject();

        jsonContent.put("type", type);
        jsonContent.put("flag", flag);
        jsonContent.put("tips", tips);

        if (!TextUtils.isEmpty(extras)) {
            jsonContent.put("extras", extras);
        }

        if (!TextUtils.isEmpty(extraParam)) {
            jsonContent.put("extraParam", extraParam);
        }

        jsonTips.put("content", jsonContent.toJSONString());
        jsonTips.put("extra", extraJson.toJSONString());

        String tipsMessage = jsonTips.toJSONString();
        return tipsMessage;
    }

    /**
     * 根据咨询状态发送会话信息（文本、图片、病历、提示）
     */
    private void sendConsultMessages(String status, String statusOther) {

        // Does nothing without a consult. It builds every possible intake item up front, then the
        // status switch decides which items to insert locally, which to send and which one-time
        // tips to add.
        if (null != consult) {
            // 构建咨询人信息
            String patientName = consult.getPatientName();
            int sex = consult.getSex();
            String sexString;
            // Only sex 1 maps to 男; every other value, including 0, maps to 女. Example: patient A,
            // sex 1, age 30 gives A，男，30.
            if (sex == 1) { sexString = "男"; } else { sexString = "女"; }
            String age = consult.getAge();
            String consultPersonInfo = patientName + "，" + sexString + "，" + age;

            // 依次发送就诊记录或电子病历
            ArrayList<String> visitMessageList = null;
            ArrayList<String> reportMessageList = null;
            // contentType picks at most one of the two lists: 1 builds visits, 2 builds reports,
            // anything else leaves both null.
            int contentType = consult.getContentType();
            if (contentType == 1) {
                // 构建电子病历来访信息(VisitMsg)
                visitMessageList = buildVisitMessages(consult.getRecordList());
            } else if (contentType == 2) {
                // 构建电子病例文件报告信息(ReportMsg)
                reportMessageList = buildReportMessages(consult.getDocList());
            }

            // 构建病情描述文本(Message)
            String illnessDesc = consult.getIllnessDesc();

            // 构建病情图片
            ArrayList<String> imageMessageList = null;
            // Image entries are just the attachment URLs, in the order the server returned them.
            if (null != attachList && attachList.size() > 0) {
                imageMessageList = new ArrayList<>();

                for (ConsultAttach consultAttach : attachList) {
                    String attachUrl = consultAttach.getAttachUrl();
                    imageMessageList.add(attachUrl);
                }
            }

            // 获取各项发送标记
            String s = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), consultBillId, "");
            // Flags are stored per consult as MessageSendFlag JSON; each case below treats a null
            // result as nothing added yet.
            MessageSendFlag messageSendFlag = JSON.parseObject(s, MessageSendFlag.class);

            switch (status) {
                // Status 1 inserts the intake locally instead of sending it: person info, visits
                // or reports, images, then the description. The formInfo flag, saved after the
                // inserts, keeps a later visit from inserting them again.
                case "1":
                    boolean isSendFormInfo = false;
                    if (null != messageSendFlag) {isSendFormInfo = messageSendFlag.isFormInfo();}
                    if (!isSendFormInfo) {

                        RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                TextMessage.class, consultPersonInfo);

                        if (null != visitMessageList && visitMessageList.size() > 0) {
                            for (String visitMessage : visitMessageList) {
                                RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                        VisitMessage.class, visitMessage);
                            }
                        }

                        if (null != reportMessageList && reportMessageList.size() > 0) {
                            for (String reportMessage : reportMessageList) {
                                RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                        ReportMessage.class, reportMessage);
                            }
                        }

                        if (null != imageMessageList && imageMessageList.size() > 0) {
                            for (String imageMessage : imageMessageList) {
                                RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                        ImageMessage.class, imageMessage);
                            }
                        }

                        RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                TextMessage.class, illnessDesc);

                        if (null == messageSendFlag) { messageSendFlag = new MessageSendFlag(); }
                        messageSendFlag.setFormInfo(true);
                        SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId, JSON.toJSONString(messageSendFlag));
                    }

                    break;

                case "20":

                    // Only activityType 1 sends the intake. Person info goes out at once from the
                    // UI thread; the rest goes out from one background thread, because at most one
                    // list is non-empty and the third thread runs only when both are empty. No
                    // sent flag guards this case, so each call with status 20 sends the set again.
                    if (consult.getActivityType() == 1) {

                        RongCloudHelper.sendTextMessage(Conversation.ConversationType.PRIVATE, targetId,
                                consultPersonInfo, false);

                        // Copies for capture by the anonymous Runnables below.
                        final ArrayList<String> visitMessageListFinal = visitMessageList;
                        final ArrayList<String> reportMessageListFinal = reportMessageList;
                        final ArrayList<String> imageMessageListFinal = imageMessageList;
                        final String illnessDescFinal = illnessDesc;

                        // Sleeps space the sends in a fixed order. Example with 2 visits and 3
                        // images: 2 × 300 + 3 × 1200 + 1000 = 5200 ms pass before the description,
                        // followed by the waiting, warning, phone and privacy tips.
                        if (null != visitMessageList && visitMessageList.size() > 0) {

                            new Thread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        for (String visitMessage : visitMessageListFinal) {
                                            // sleep is static, so this pauses the background
                                            // thread it runs on, not the UI thread.
                                            Thread.currentThread().sleep(300);
                                            RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                    VisitMessage.class, visitMessage);
                                        }

                                        if (null != imageMessageListFinal && imageMessageListFinal.size() > 0) {
                                            for (String imageMessage : imageMessageListFinal) {
                                                Thread.currentThread().sleep(1200);
                                                RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE,
                                                        targetId, ImageMessage.class, imageMessage);
                                            }
                                        }

                                        Thread.currentThread().sleep(1000);

                                        RongCloudHelper.sendTextMessage(Conversation.ConversationType.PRIVATE,
                                                targetId, illnessDescFinal, false);

                                        // freePayType "1" selects the submitted wording; any other
                                        // value, or a null consult, selects the paid wording.
                                        String waitingTips = buildTipsMessage(TIPS_TYPE_WAITING, TIPS_FLAG_WAITING,
                                                (null != consult && "1".equals(consult.getFreePayType()))
                                                        ? "已提交，请等待医生回复，等待期间您可以继续补充咨询内容"
                                                        : "已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。",
                                                null, null);

                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, waitingTips);

                                        // Flags are read again on this thread. The warning tip is
                                        // only inserted locally, never sent, and its waringTips
                                        // flag stops it being inserted on later runs.
                                        String s = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), consultBillId, "");
                                        MessageSendFlag messageSendFlag = JSON.parseObject(s, MessageSendFlag.class);

                                        boolean isWaringTips = false;
                                        if (null != messageSendFlag) {isWaringTips = messageSendFlag.isWaringTips();}

                                        if (!isWaringTips) {
                                            String waringTips = buildTipsMessage(TIPS_TYPE_TIPS, TIPS_FLAG_TIPS,
                                                    "请确保是咨询人本人与医生进行沟通。\n健康咨询中医生的回复仅供参考，不可作为诊断依据或治疗方法。",
                                                    null, null);
                                            RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE,
                                                    targetId, TipsMessage.class, waringTips);

                                            if (null == messageSendFlag) {
                                                messageSendFlag = new MessageSendFlag();
                                            }
                                            messageSendFlag.setWaringTips(true);
                                            SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId,
                                                    JSON.toJSONString(messageSendFlag));
                                        }

                                        // The cached account is written into the tip text as the
                                        // number the announced network call will ring.
                                        final String phone = CacheUtils.getAccount();
                                        String netCallTips =
                                                buildTipsMessage(TIPS_TYPE_WAITING, TIPS_FLAG_WAITING,
                                                        "请保持您的" + phone + "手机号畅通，医生发起网络电话将拨打此号码",
                                                        null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, netCallTips);

                                        // Type 24 makes onSent delete this tip locally once it is
                                        // delivered.
                                        String privacyTips = buildTipsMessage("24", TIPS_FLAG_WAITING,
                                                "沟通中请注意保护患者隐私，引用患者资料需"
                                                        + "征得患者同意", null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, privacyTips);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }

                        // Report path: 100 ms before each report, then the same image, description
                        // and tip sequence as the visit path.
                        if (null != reportMessageList && reportMessageList.size() > 0) {

                            new Thread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        for (String reportMessage : reportMessageListFinal) {
                                            Thread.currentThread().sleep(100);
                                            RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                    ReportMessage.class, reportMessage);
                                        }

                                        if (null != imageMessageListFinal && imageMessageListFinal.size() > 0) {
                                            for (String imageMessage : imageMessageListFinal) {
                                                Thread.currentThread().sleep(1200);
                                                RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE,
                                                        targetId, ImageMessage.class, imageMessage);
                                            }
                                        }

                                        Thread.currentThread().sleep(1000);

                                        RongCloudHelper.sendTextMessage(Conversation.ConversationType.PRIVATE,
                                                targetId, illnessDescFinal, false);

                                        String waitingTips = buildTipsMessage("20", "0",
                                                (null != consult && "1".equals(consult.getFreePayType()))
                                                        ? "已提交，请等待医生回复，等待期间您可以继续补充咨询内容"
                                                        : "已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。",
                                                null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, waitingTips);

                                        String s = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), consultBillId, "");
                                        MessageSendFlag messageSendFlag = JSON.parseObject(s, MessageSendFlag.class);

                                        boolean isWaringTips = false;
                                        if (null != messageSendFlag) {isWaringTips = messageSendFlag.isWaringTips();}

                                        if (!isWaringTips) {
                                            String waringTips = buildTipsMessage("00", "0",
                                                    "请确保是咨询人本人与医生进行沟通。\n健康咨询中医生的回复仅供参考，" + "不可作为"
                                                            + "诊断依据或治疗"
                                                            + "方法。",
                                                    null,
                                                    null);
                                            RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE,
                                                    targetId, TipsMessage.class, waringTips);

                                            if (null == messageSendFlag) {
                                                messageSendFlag = new MessageSendFlag();
                                            }
                                            messageSendFlag.setWaringTips(true);
                                            SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId,
                                                    JSON.toJSONString(messageSendFlag));
                                        }

                                        final String phone = CacheUtils.getAccount();
                                        String netCallTips = buildTipsMessage("20", "0", "请保持您的"
                                                        + phone
                                                        + "手机号畅通，医生发起网络电话将拨打此号码", null,
                                                null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, netCallTips);

                                        String privacyTips = buildTipsMessage("24", TIPS_FLAG_WAITING,
                                                "沟通中请注意保护患者隐私，引用患者资料需征得患者同意", null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, privacyTips);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        }

                        // The else branch covers consults with neither visits nor reports: images,
                        // description and tips only, with the same delays.
                        if (null != visitMessageList && visitMessageList.size() != 0 ||
                                null != reportMessageList && reportMessageList.size() != 0) {

                        } else {

                            new Thread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        if (null != imageMessageListFinal && imageMessageListFinal.size() > 0) {
                                            for (String imageMessage : imageMessageListFinal) {
                                                Thread.currentThread().sleep(1200);
                                                RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE,
                                                        targetId, ImageMessage.class, imageMessage);
                                            }
                                        }

                                        Thread.currentThread().sleep(1000);

                                        RongCloudHelper.sendTextMessage(Conversation.ConversationType.PRIVATE,
                                                targetId, illnessDescFinal, false);

                                        String waitingTips = buildTipsMessage("20", "0",
                                                (null != consult && "1".equals(consult.getFreePayType()))
                                                        ? "已提交，请等待医生回复，等待期间您可以继续补充咨询内容"
                                                        : "已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。",
                                                null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, waitingTips);

                                        String s = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), consultBillId, "");
                                        MessageSendFlag messageSendFlag = JSON.parseObject(s, MessageSendFlag.class);

                                        boolean isWaringTips = false;
                                        if (null != messageSendFlag) {isWaringTips = messageSendFlag.isWaringTips();}

                                        if (!isWaringTips) {
                                            String waringTips = buildTipsMessage("00", "0",
                                                    "请确保是咨询人本人与医生进行沟通。\n健康咨询中医生的回复仅供参考，" + "不可作为"
                                                            + "诊断依据或治疗"
                                                            + "方法。",
                                                    null,
                                                    null);
                                            RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE,
                                                    targetId, TipsMessage.class, waringTips);

                                            if (null == messageSendFlag) {
                                                messageSendFlag = new MessageSendFlag();
                                            }
                                            messageSendFlag.setWaringTips(true);
                                            SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId,
                                                    JSON.toJSONString(messageSendFlag));
                                        }

                                        final String phone = CacheUtils.getAccount();
                                        String netCallTips = buildTipsMessage("20", "0", "请保持您的"
                                                        + phone
                                                        + "手机号畅通，医生发起网络电话将拨打此号码", null,
                                                null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, netCallTips);

                                        String privacyTips = buildTipsMessage("24", TIPS_FLAG_WAITING,
                                                "沟通中请注意保护患者隐私，引用患者资料需征得患者同意", null, null);
                                        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                                TipsMessage.class, privacyTips);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        }


                    }

                    break;

                case "40":

                    // Only substate 1, which requestFirstReply sets, adds the local reply-advice
                    // tip, once per consult through the justSuggest flag.
                    if ("1".equals(statusOther)) {
                        // 医生回复后，发送Tips

                        boolean isSendjustSuggest = false;
                        if (null != messageSendFlag) {isSendjustSuggest = messageSendFlag.isJustSuggest();}

                        if (!isSendjustSuggest) {

                            String firstReplyTips =
                                    buildTipsMessage(TIPS_TYPE_TIPS, TIPS_FLAG_FIRST_REPLY,
                                            "温馨提示\n医生的回复仅为建议，具体诊疗请到医院进行。", null, null);


                            RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                                    TipsMessage.class, firstReplyTips);

                            if (null == messageSendFlag) { messageSendFlag = new MessageSendFlag(); }
                            messageSendFlag.setJustSuggest(true);
                            SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId, JSON.toJSONString(messageSendFlag));
                        }
                    }

                    break;

                case "200":

                    // The evaluation prompt is guarded by the consult's pushVote value and the
                    // server switch, not by a local flag.
                    requestEvaluate();

                    break;

                case "-520":

                    boolean isSendCancelOrderTips = false;
                    if (null != messageSendFlag) {
                        isSendCancelOrderTips = messageSendFlag.isCancelOrderTips();
                    }

                    // Only substate 4 sends cancellation tips; other -520 substates send nothing
                    // and leave the flag unset. The type 25 reason tip follows only when
                    // cancelReason is non-empty, and onSent then deletes it locally.
                    if (!isSendCancelOrderTips) {
                        if ("4".equals(statusOther)) {
                            String cancelOrderTips = buildTipsMessage(TIPS_TYPE_CANCEL_ORDER, TIPS_FLAG_CANCEL_ORDER,
                                    "本次咨询已取消，如果您支付了费用，系统会为您自动退款", null, extraJson.toJSONString());
                            RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                    TipsMessage.class, cancelOrderTips);

                            if (!TextUtils.isEmpty(cancelReason)) {
                                String cancelOrderReasonTips = buildTipsMessage("25", "0",
                                        "本次咨询用户已取消(" + cancelReason + ")",
                                        null, extraJson.toJSONString());
                                RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                        TipsMessage.class, cancelOrderReasonTips);
                            }

                            if (null == messageSendFlag) { messageSendFlag = new MessageSendFlag(); }
                            messageSendFlag.setCancelOrderTips(true);
                            SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId, JSON.toJSONString(messageSendFlag));
                        }
                    }

                    break;

                // Statuses -500 and -540 add no messages here.
                case "-500":
                    break;

                case "-540":
                    break;
            }
        }
    }

    /**
     * 界面点击事件
     */
    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rc_custom_bt_info:
                // Acts only when the label reads 再次咨询; the 已取消 and 系统取消 labels set for cancelled
                // states do nothing. It closes any open MyReactNativeActivity, stores the entry
                // key and doctor id in SharedPreferences, then opens a new one from
                // MainApplication.currentActivity.
                String btnText = ((TextView) v).getText().toString().trim();
                if ("再次咨询".equals(btnText)) {
                    AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
                    SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "ConsultAgain");
                    SharedPreferencesUtils.put(MainApplication.getAppContext(), "consult_again_doctorUserID_to_rn",
                            consult.getDoctorUserId());
                    Intent intent = new Intent(MainApplication.currentActivity, MyReactNativeActivity.class);
                    MainApplication.currentActivity.startActivity(intent);
                }
                break;
            case R.id.rc_custom_tv_payInstant:

                showPayChannelDialog();

                break;
            case R.id.iv_leftBtn:

                // With activityType 1, going back closes the React Native screen and any
                // MyConsultActivity, then opens a fresh MyConsultActivity; onKeyDown does the same
                // for the back key.
                if (consult.getActivityType() == 1) {
                    AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
                    AppActivityManager.getInstance().finishActivity(MyConsultActivity.class);
                    Intent intent = new Intent(this, MyConsultActivity.class);
                    MainApplication.currentActivity.startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.iv_rightBtn:

                showMoreMenu();

                break;
        }
    }

    /**
     * A new popup is made on each tap and its listener is set after showing it. The action text
     * selects the channel; any other text is ignored.
     */
    private void showPayChannelDialog() {
        payChannelDialog = new PaySelectPopup(this);
        payChannelDialog.showAtBottom(rootView);
        payChannelDialog.setListener(new PaySelectPopup.PayListener() {
            @Override public void onPaySelected(String action) {
                switch (action) {
                    case "微信":
                        payByWechat();
                        break;
                    case "支付宝":
                        payByAlipay();
                        break;
                }
            }
        });
    }

    /**
     * Same request and arithmetic as loadRemainTimeAndNumbers, but without the maximum-timer
     * fallback and without loading attachments, so it refreshes counters without re-sending intake
     * messages; requestFirstReply uses it.
     */
    private void loadTimerAndNumbers() {
        String url = ApiUrls.buildSecondaryGetUrl(
                "/consult/order/queryremaintimeandnumbers##1.0.0##", new String[]{ "consultBillId" },
                new String[]{ consultBillId });

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override public void onEntry(BaseEntry baseEntry) {

                String data = baseEntry.getData();
                JSONObject jsonObject = JSON.parseObject(data);
                String currentTime = jsonObject.getString("currentTime");   // 当前系统时间
                String consultEndTime = jsonObject.getString("consultEndTime"); // 咨询结束时间
                String currentNum = jsonObject.getString("currentNum");     // 已发送消息条数(已消耗数量)
                msgLimit = jsonObject.getString("msgLimit");                // 消息条数上限

                if (!TextUtils.isEmpty(consultEndTime) && !TextUtils.isEmpty(currentTime)) {
                    remainTime = Long.valueOf(consultEndTime) - Long.valueOf(currentTime);
                }
                if (!TextUtils.isEmpty(msgLimit) && !TextUtils.isEmpty(currentNum)) {
                    remainCount = Integer.valueOf(msgLimit) - Integer.valueOf(currentNum);
                }

                if (("40".equals(status) || "20".equals(status)) && remainTime > 0) {
                    titleBar.setTimer(remainTime);
                }
                if (("40".equals(status) || "20".equals(status)) && remainCount > 0) {
                    titleBar.setRemainCount(remainCount, !TextUtils.isEmpty(msgLimit));
                }
            }
        });
    }

    /**
     * 查询图片列表
     */
    private void loadAttachList() {
        // The response is read as a MyConsult. Empty status values keep the current ones, e.g. a
        // reply with status "" leaves status 20 as is. Five fields are copied into consult before
        // the view is redrawn.
        String url = ApiUrls.buildSecondaryGetUrl("/consult/order/getattachlistbyconsultbillid##1.1.0##",
                new String[]{ "consultBillId" }, new String[]{ consultBillId });

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override public void onEntry(BaseEntry baseEntry) {

                String data = baseEntry.getData();
                MyConsult myConsult = JSON.parseObject(data, MyConsult.class);
                if (null != myConsult) {

                    attachList = myConsult.getAttachList();
                    status = TextUtils.isEmpty(myConsult.getStatus()) ? status : myConsult.getStatus();
                    statusOther = TextUtils.isEmpty(myConsult.getStatusOther())
                            ? statusOther
                            : myConsult.getStatusOther();

                    consult.setPushVote(myConsult.isPushVote());
                    consult.setReserveFreetype(myConsult.getReserveFreetype());
                    consult.setFreePayType(myConsult.getFreePayType());
                    consult.setWaitCount(myConsult.getWaitCount());
                    consult.setPayTimeOut(myConsult.getPayTimeOut());
                }

                // Runs even when the response parsed to null, so the intake step still happens
                // with the current status.
                updateStatusView(status, statusOther);

                // 发送各项信息
                sendConsultMessages(status, statusOther);
            }
        });
    }

    /**
     * 请求评价
     */
    private void requestEvaluate() {
        // Skipped when the consult already has pushVote set or has no hospital number.
        // Boolean.valueOf gives true only for the text true in any letter case, so any other
        // reply, null included, sends nothing; a true reply sends a type 23, flag 1 tip carrying
        // the button label and the whole consult as JSON.
        if (null != consult && !consult.isPushVote()) {
            if (!TextUtils.isEmpty(consult.getHospitalNo())) {
                String hospitalNo = consult.getHospitalNo();
                String url = ApiUrls.buildSecondaryGetUrl("/consult/order/isopenevaluate##1.0.0##",
                        new String[]{ "hospitalNo" }, new String[]{ hospitalNo });

                HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onEntry(BaseEntry baseEntry) {

                        String data = baseEntry.getData();
                        boolean openEvaluation = Boolean.valueOf(data);
                        if (openEvaluation) {
                            String s = JSON.toJSONString(consult);
                            String voteTips =
                                    buildTipsMessage(TIPS_TYPE_EVALUATION_VOTE, TIPS_FLAG_EVALUATION_NEED_VOTE,
                                            "本次沟通已完成，请为医生的服务做出评价吧", "评价", s);
                            RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                                    TipsMessage.class, voteTips);
                        }
                    }
                });
            }
        }
    }

    /**
     * 系统自动更新会话结束状态
     */
    private void updateStatusByUpperLimit(String consultBillId, String upperLimitType) {
        // Posts only while the field status is 40, so callers must call it before they overwrite
        // status. The parameter shadows the field of the same name. Type 1 comes from the timer
        // and 2 from the message quota.
        if ("40".equals(status)) {
            StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);
            String url = ApiUrls.buildSecondaryGetUrl(
                    "/consult/order/updatesatusbyupperlimit##1.0.0##", new String[]{ "consultBillId", "upperLimitType" },
                    new String[]{ consultBillId, upperLimitType });

            // All parameters travel in the URL; the body is an empty JSON-typed entity. Success
            // only posts the refresh event, as the caller has already changed the screen.
            HttpHelper.postEntity(ConversationActivity.this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                    new JsonTokenResponseHandler(AppConstants.UTF8) {
                        @Override public void onEntry(BaseEntry baseEntry) {

                            postRefreshEvent();
                        }
                    });
        }
    }

    /**
     * 取消未支付的会话
     */
    private void cancelUnpaidConsult(String consultBillId) {

        // Posts with an empty body and the id in the URL; on success it posts the refresh event
        // and closes this screen.
        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);
        String url = ApiUrls.buildSecondaryGetUrl(
                "/consult/order/cancelconsultatnopayment##1.0.0##", new String[]{ "consultBillId" },
                new String[]{ consultBillId });

        HttpHelper.postEntity(ConversationActivity.this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onEntry(BaseEntry baseEntry) {

                        postRefreshEvent();

                        ConversationActivity.this.finish();
                    }
                });
    }

    /**
     * 取消会话
     */
    private void cancelConsult(String userId, String consultBillId, final String reason) {

        // On success the reason is kept, then the counters are reloaded, which chains into
        // loadAttachList and sendConsultMessages with the server's new status; if that status is
        // -520 with substate 4, the cancel tips go out with this reason.
        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);
        String url = ApiUrls.buildSecondaryGetUrl(
                "/consult/order/cancelconsult##1.1.1##", new String[]{ "userId", "consultBillId", "reason" },
                new String[]{ userId, consultBillId, reason });

        HttpHelper.postEntity(ConversationActivity.this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onEntry(BaseEntry baseEntry) {

                        postRefreshEvent();

                        cancelReason = reason;

                        loadRemainTimeAndNumbers();
                    }
                });
    }

    /**
     * 取消咨询对话框
     */
    private void showCancelOrderDialog() {
        if (cancelDialog == null) {
            // Not cancelable by back or outside touch; only the two buttons close it.
            cancelDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            cancelDialog.setOwnerActivity(this);
        }

        cancelDialog.setView(new EditText(this));
        // Showing is skipped while the owner activity is finishing, which avoids attaching a
        // window to a closing screen.
        if (null != cancelDialog && null != cancelDialog.getOwnerActivity() && !cancelDialog.getOwnerActivity()
                .isFinishing()) {
            cancelDialog.show();
        }

        // The custom layout is set on the window after show, which replaces the content the dialog
        // installs while showing; the lookups below therefore go through the window.
        cancelDialog.getWindow().setContentView(R.layout.dialog_consult_cancel_order);

        final RadioGroup group = (RadioGroup) cancelDialog.getWindow().findViewById(R.id.rg_reason);
        final RadioButton rb01 = (RadioButton) cancelDialog.getWindow().findViewById(R.id.rb01);
        final RadioButton rb02 = (RadioButton) cancelDialog.getWindow().findViewById(R.id.rb02);

        cancelDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (null != cancelDialog && null != cancelDialog.getOwnerActivity() && !cancelDialog.getOwnerActivity()
                        .isFinishing()) {
                    cancelDialog.dismiss();
                }
            }
        });

        cancelDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String userId = MainApplication.getCurrentUserId();

                // The second option wins if both are checked; with neither checked an empty reason
                // is sent. The dialog closes right away, before the cancel request answers.
                String cancelReason = "";
                if (rb01.isChecked()) {
                    cancelReason = rb01.getText().toString().trim();
                }
                if (rb02.isChecked()) {
                    cancelReason = rb02.getText().toString().trim();
                }

                cancelConsult(userId, consultBillId, cancelReason);

                if (null != cancelDialog && null != cancelDialog.getOwnerActivity() && !cancelDialog.getOwnerActivity()
                        .isFinishing()) {
                    cancelDialog.dismiss();
                }
            }
        });
    }

    /**
     * 接诊医生
     */
    private void onDoctorAccepted() {
        // 状态更新
        status = "20";
        // Moves to 20/0, reloads the counters and sends the waiting tip. The reload chains into
        // loadAttachList, whose server status then decides what sendConsultMessages does.
        statusOther = "0";
        updateStatusView(status, statusOther);

        // 加载剩余时间、图文条数
        loadRemainTimeAndNumbers();

        String waitingTips = buildTipsMessage(TIPS_TYPE_WAITING, TIPS_FLAG_WAITING,
                (null != consult && "1".equals(consult.getFreePayType()))
                        ? "已提交，请等待医生回复，等待期间您可以继续补充咨询内容"
                        : "已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。", null, null);
        RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId, TipsMessage.class, waitingTips);

        postRefreshEvent();
    }

    /**
     * 处理状态改变事件
     */
    private void handleStatusEvent(String jsonData) {
        // 根据type更新状态
        JSONObject jsonObject = JSONObject.parseObject(jsonData);
        // Type 11 ends the consult as 200/1 and checks for an evaluation. Type 12 maps 20 to
        // -520/1 and 40 to -540/0, leaving other statuses as they are but still refreshing. Type
        // 31 sets -520/2. Unknown types change nothing and post no refresh.
        String type = jsonObject.getString("type");
        switch (type) {
            case "11":
                status = "200";
                statusOther = "1";
                updateStatusView(status, statusOther);
                requestEvaluate();
                postRefreshEvent();

                break;
            case "12":
                if ("20".equals(status)) {
                    status = "-520";
                    statusOther = "1";
                    updateStatusView(status, statusOther);
                } else if ("40".equals(status)) {
                    status = "-540";
                    statusOther = "0";
                    updateStatusView(status, statusOther);
                }
                postRefreshEvent();

                break;
            case "31":
                status = "-520";
                statusOther = "2";
                updateStatusView(status, statusOther);
                postRefreshEvent();
                break;
        }
    }

    /**
     * Type 16 tells other subscribers to refresh their lists; onEvent here ignores it.
     */
    private void postRefreshEvent() {
        EventMessage eventBusMessage = new EventMessage();
        eventBusMessage.setType(16);
        EventBus.getDefault().post(eventBusMessage);
    }

    /**
     * 首次回复，更新发送消息状态
     */
    private void requestFirstReply(String consultBillId) {

        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);
        String url = ApiUrls.buildSecondaryGetUrl(
                "/consult/order/firstreply##1.0.0##", new String[]{ "consultBillId" },
                new String[]{ consultBillId });

        HttpHelper.postEntity(ConversationActivity.this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onEntry(BaseEntry baseEntry) {

                        // After the server accepts the first reply the state is 40/1, the
                        // reply-advice tip is inserted and the counters are refreshed without
                        // re-sending the intake.
                        status = "40";
                        statusOther = "1";
                        updateStatusView(status, statusOther);

                        sendConsultMessages(status, statusOther);

                        loadTimerAndNumbers();
                    }
                });
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        // The popup is built once, with a size argument chosen from the status at first opening:
        // 90 for 1 or 20, 45 otherwise. Later status changes do not rebuild it, while the listener
        // is replaced on each opening.
        if (popupMenu == null) {
            if ("1".equals(status) || "20".equals(status)) {
                popupMenu = new ConversationOperatePopup(this, 128, 90, status);
            } else {
                popupMenu = new ConversationOperatePopup(this, 128, 45, status);
            }
        }

        popupMenu.showAtAnchor(titleBar.getRightBtn());
        popupMenu.setOperateListener(new ConversationOperatePopup.ConversationOperateListener() {
            @Override public void onDelete() {
                showCancelOrderDialog();
            }

            @Override public void onEdit() {

                openFeedback();
            }
        });
    }

    /**
     * Fallback layout for unmatched states: the input bar alone, with countdown row, action
     * button, payment row and banner hidden.
     */
    private void showInputBarOnly() {
        remainLayout.setVisibility(View.GONE);
        extensionBar.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
        statusBarLayout.setVisibility(View.GONE);
    }

    /**
     * 状态改变，更新视图
     */
    private void updateStatusView(String status, String statusOther) {

        // Parameters shadow the fields, and every caller passes the fields. Banner visibility
        // changes only where a branch sets it; otherwise it keeps its earlier state.
        switch (status) {
            case "20":
                // "20" and "40" show the timer row and the input bar only for statusOther "0" or
                // "1". Any other substatus falls back to showInputBarOnly.
                if (!("0".equals(statusOther) || "1".equals(statusOther))) {
                    showInputBarOnly();
                } else {

                    remainLayout.setVisibility(View.VISIBLE); // 显示剩余时间、图文条数
                    extensionBar.setVisibility(View.VISIBLE); // 显示输入框
                    infoButton.setVisibility(View.GONE); // 隐藏
                    payLayout.setVisibility(View.GONE);

                    String createTime = consult.getCreateTime();
                    String reserveFreetype = consult.getReserveFreetype();
                    String waitCount = consult.getWaitCount();              // 前面还有多少人排队

                    if (("1".equals(reserveFreetype) && !TextUtils.isEmpty(createTime))) {
                        // Reservation type 1 shows the slow-reply banner once 2 × 3600 × 1000 =
                        // 7,200,000 ms have passed since createTime, as DateUtil.isExpired judges
                        // it; before that the banner is hidden.
                        if (DateUtil.isExpired(createTime, (long) 2 * 3600 * 1000)) {
                            statusBarLayout.setVisibility(View.VISIBLE);
                            statusBarText.setText("医生工作较忙，回复不及时，请您谅解。");
                        } else {
                            statusBarLayout.setVisibility(View.GONE);
                        }
                    } else if (("2".equals(reserveFreetype) && !TextUtils.isEmpty(waitCount))) {
                        // Reservation type 2 shows the queue length, e.g. waitCount "3" gives
                        // 前面还有3人，请等待, while 0 or less hides the banner. Any other reservation type
                        // leaves the banner untouched.
                        int waitCount1 = Integer.valueOf(waitCount);
                        if (waitCount1 > 0) {
                            statusBarLayout.setVisibility(View.VISIBLE);
                            statusBarText.setText("前面还有" + waitCount + "人，请等待");
                        } else {
                            statusBarLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case "40":
                if (!("0".equals(statusOther) || "1".equals(statusOther))) {
                    showInputBarOnly();
                } else {

                    remainLayout.setVisibility(View.VISIBLE); // 显示剩余时间、图文条数
                    extensionBar.setVisibility(View.VISIBLE); // 显示输入框
                    infoButton.setVisibility(View.GONE); // 隐藏
                    payLayout.setVisibility(View.GONE);
                }
                break;
            case "200": // 结束
                // Substates 1 to 5 hide the input and show a red 再次咨询 button; any other substate
                // falls back to the input bar.
                if ("1".equals(statusOther) || "2".equals(statusOther) || "3".equals(statusOther) ||
                        "4".equals(statusOther) || "5".equals(statusOther)) {

                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("再次咨询");
                    infoButton.setTextColor(Color.WHITE);
                    infoButton.setBackgroundColor(Color.parseColor("#E35454"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else {
                    showInputBarOnly();
                }
                break;
            case "-520":
                // Substates 1, 3 and 4 read 已取消 and substate 2 reads 系统取消, both grey and inert;
                // other substates fall back.
                if ("1".equals(statusOther) || "3".equals(statusOther) || "4".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("已取消");
                    infoButton.setTextColor(Color.parseColor("#666666"));
                    infoButton.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else if ("2".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("系统取消");
                    infoButton.setTextColor(Color.parseColor("#666666"));
                    infoButton.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else {
                    showInputBarOnly();
                }
                break;
            case "1":   // 待支付
                if ("1".equals(statusOther) || "2".equals(statusOther) || "3".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框
                    infoButton.setVisibility(View.GONE); // 隐藏
                    paySumText.setText(priceText);
                    payLayout.setVisibility(View.VISIBLE);

                    // Only pay type 2 shows the deadline. payTimeOut is seconds, rounded down to
                    // one unit: 45 gives 45秒, 150 gives 2分, 7300 gives 2小时; 0 or a negative value
                    // gives no text and hides the banner.
                    String freePayType = consult.getFreePayType();
                    if ("2".equals(freePayType)) {
                        // 未支付会话剩余时间
                        String payTimeOut = consult.getPayTimeOut();
                        if (!TextUtils.isEmpty(payTimeOut)) {
                            Integer remainPaySecond = Integer.valueOf(payTimeOut);

                            String remainPayTime = "";
                            if (remainPaySecond > 0 && remainPaySecond < 60) {
                                remainPayTime = remainPaySecond + "秒";
                            } else if (remainPaySecond >= 60 && remainPaySecond < 3600) {
                                remainPayTime = remainPaySecond / 60 + "分";
                            } else if (remainPaySecond >= 3600) {
                                remainPayTime = remainPaySecond / 3600 + "小时";
                            }
                            if (!TextUtils.isEmpty(remainPayTime)) {
                                statusBarLayout.setVisibility(View.VISIBLE);
                                statusBarText.setText("请在" + remainPayTime + "内提交咨询单并支付，超时系统将自动取消本次预约");
                            } else {
                                statusBarLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    showInputBarOnly();
                }
                break;
            case "-500":
                // Substate 1 shows 已取消 and substates 2 or 3 show 系统取消; -540 below shows 已取消 only
                // for substate 0.
                if ("1".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("已取消");
                    infoButton.setTextColor(Color.parseColor("#666666"));
                    infoButton.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else if ("2".equals(statusOther) || "3".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("系统取消");
                    infoButton.setTextColor(Color.parseColor("#666666"));
                    infoButton.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else {
                    showInputBarOnly();
                }
                break;
            case "-540":
                if ("0".equals(statusOther)) {
                    remainLayout.setVisibility(View.GONE); // 隐藏剩余时间、图文条数
                    extensionBar.setVisibility(View.GONE); // 隐藏输入框

                    infoButton.setText("已取消");
                    infoButton.setTextColor(Color.parseColor("#666666"));
                    infoButton.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    infoButton.setVisibility(View.VISIBLE); // 显示按钮

                    payLayout.setVisibility(View.GONE);
                } else {
                    showInputBarOnly();
                }
                break;
            // Any unlisted status falls back to showInputBarOnly.
            default:
                showInputBarOnly();
                break;
        }
    }

    /**
     * Handles event 17: each array item has a type and a visitDic object. visiteRecord items
     * become visit messages and reportRecord items report messages, built like the list builders
     * but reading visitDic keys; other types are skipped. Sends happen at once on the UI thread,
     * in array order, with no delays.
     */
    private void sendHistoryRecords(String jsonData) {

        JSONArray jsonArray = JSON.parseArray(jsonData);
        if (null != jsonArray && jsonArray.size() > 0) {
            for (Object o : jsonArray) {
                String s = o.toString();

                JSONObject jsonObject = JSON.parseObject(s);
                String type = jsonObject.getString("type");
                JSONObject visitDic = jsonObject.getJSONObject("visitDic");

                if ("visiteRecord".equals(type)) {

                    JSONObject jsonVisit = new JSONObject();
                    JSONObject jsonContent = new JSONObject();

                    jsonContent.put("visitType", visitDic.getString("visiteTypeName"));
                    jsonContent.put("visitTime", visitDic.getString("endDateTime"));
                    jsonContent.put("diagnose", visitDic.getString("diagnosis"));
                    jsonContent.put("visitOffice", visitDic.getString("visitDept"));
                    jsonContent.put("operateDes", "相关就诊记录");

                    String visitString = visitDic.toJSONString();
                    JSONObject extraParam = JSON.parseObject(visitString);
                    extraParam.put("app", StoragePaths.APP_CODE);
                    extraParam.put("appName", StoragePaths.APP_CODE);
                    extraParam.put("objectName", "Mocire:VisitMsg");
                    jsonContent.put("extraParam", extraParam.toJSONString());

                    jsonVisit.put("content", jsonContent.toJSONString());
                    jsonVisit.put("extra", extraJson.toJSONString());

                    RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                            VisitMessage.class, jsonVisit.toJSONString());

                } else if ("reportRecord".equals(type)) {

                    JSONObject jsonReport = new JSONObject();
                    JSONObject jsonContent = new JSONObject();

                    jsonContent.put("reportType", getReportTypeName(visitDic.getString("reportType")));
                    jsonContent.put("reportClass", visitDic.getString("reportClass"));
                    jsonContent.put("reportName", visitDic.getString("reportName"));

                    String reportString = visitDic.toJSONString();
                    JSONObject extraParam = JSON.parseObject(reportString);
                    extraParam.put("app", StoragePaths.APP_CODE);
                    extraParam.put("appName", StoragePaths.APP_CODE);
                    extraParam.put("objectName", "Mocire:ReportMsg");
                    jsonContent.put("extraParam", extraParam.toJSONString());

                    jsonReport.put("content", jsonContent.toJSONString());
                    jsonReport.put("extra", extraJson.toJSONString());

                    RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                            ReportMessage.class, jsonReport.toJSONString());
                }
            }
        }
    }

    /**
     * 打开意见反馈
     */
    private void openFeedback() {
        // 获得当前Application
        Application application = getApplication();
        // 获得Application的Context
        if (application != null && application.getApplicationContext() != null) {

            String appKey = "YOUR_FEEDBACK_APP_KEY";
            String appSecret = "YOUR_FEEDBACK_APP_SECRET";
            // The feedback SDK is initialised on each opening, then given the current user id as
            // extra info before its screen opens.
            FeedbackAPI.init(application, appKey, appSecret);

            String currentUserId = MainApplication.getCurrentUserId();
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {

                jsonObject.put("userId", currentUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FeedbackAPI.setAppExtInfo(jsonObject);

            FeedbackAPI.openFeedbackActivity();
        } else {
            CommonUtils.showToast("操作失败，请重试");
        }
    }

    /**
     * 微信支付
     */
    private void payByWechat() {
        // The device IP, consult id and fixed trade fields go in the URL; the request body is
        // empty.
        String ip = ActivityUtil.getIpAddress(this);

        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);

        String url = ApiUrls.buildSecondaryGetUrl("/consult/pay/wechatpay##1.0.0##",
                new String[]{ "wechatAppId", "wechatpay", "note", "payOrigin", "spbillCreateIp", "wechatTradeType" },
                new String[]{
                        "YOUR_WECHAT_APP_ID",
                        consultBillId,
                        "图文咨询",
                        "1",
                        ip,
                        "APP"
                });

        HttpHelper.postEntity(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                                         BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);

                        int errCode = response.getErrCode();
                        // Error code 205 shows the server's errMsg in a plain dialog built on this
                        // activity.
                        if (205 == errCode) {

                            String errMsg = response.getErrMsg();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                            builder.setMessage(errMsg).create().show();
                        }
                    }

                    @Override public void onEntry(BaseEntry baseEntry) {

                        // The WeChat API object is created on first use, then the returned order
                        // data is handed to WeChatPay together with this class's simple name.
                        if (null == wxApi) { wxApi = WeChatPay.createWxApi(MainApplication.getAppContext()); }

                        String responseResult = baseEntry.getData();
                        WeChatPay.sendPayRequest(ConversationActivity.this, responseResult,
                                ConversationActivity.class.getSimpleName());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                        // A failed request tells the React Native side, if a context exists,
                        // through a PaySucceed event whose result is "2".
                        ReactContext reactContext = JsToJavaModule.getReactContext();
                        if (null != reactContext) {
                            WritableMap et = Arguments.createMap();
                            et.putString("result", "2");
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("PaySucceed", et);
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void payByAlipay() {

        // Same request shape as payByWechat, against the Alipay endpoint with the app id from
        // AlipayConfig.
        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);

        String url = ApiUrls.buildSecondaryGetUrl("/consult/pay/alipay##1.0.0##",
                new String[]{ "alipayAppid", "requestOrderId", "note", "payOrigin" },
                new String[]{ AlipayConfig.APP_ID, consultBillId, "图文咨询", "1" });

        HttpHelper.postEntity(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                                         BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);

                        int errCode = response.getErrCode();
                        if (205 == errCode) {

                            String errMsg = response.getErrMsg();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                            builder.setMessage(errMsg).create().show();
                        }
                    }

                    @Override public void onEntry(BaseEntry baseEntry) {

                        String responseResult = baseEntry.getData();
                        JSONObject jsonObject = JSON.parseObject(responseResult);

                        jsonObject.getString("requestOrderId");
                        final String consultBillId = jsonObject.getString("consultBillId");
                        final String payOrderChannelId = jsonObject.getString("payOrderChannelId");
                        final String orderInfo = jsonObject.getString("orderInfo");


                        // PayTask.payV2 blocks until the payment sheet finishes, so it runs on its
                        // own thread and posts the result back to the UI thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override public void run() {

                                PayTask alipay = new PayTask(ConversationActivity.this);

                                final Map<String, String> result = alipay.payV2(orderInfo, true);
                                final String resultStatus = result.get("resultStatus");

                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        // resultStatus 9000 counts as success: status update with
                                        // 1, a toast and the waiting tip; any other code reports 2
                                        // and a failure toast.
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            updatePayStatus(consultBillId, payOrderChannelId, 1, result);

                                            CommonUtils.showToast("付款成功");

                                            String waitingTips = buildTipsMessage("20", "0",
                                                    (null != consult && "1".equals(consult.getFreePayType()))
                                                            ? "已提交，请等待医生回复，等待期间您可以继续补充咨询内容"
                                                            : "已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。", null,
                                                    null);
                                            RongCloudHelper.sendMessage(Conversation.ConversationType.PRIVATE,
                                                    targetId, TipsMessage.class, waitingTips);

                                        } else {
                                            updatePayStatus(consultBillId, payOrderChannelId, 2, result);

                                            CommonUtils.showToast("付款失败");
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                        ReactContext reactContext = JsToJavaModule.getReactContext();
                        if (null != reactContext) {
                            WritableMap et = Arguments.createMap();
                            et.putString("result", "2");
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("PaySucceed", et);
                        }
                    }
                });
    }

    /**
     * 修改订单状态
     */
    private void updatePayStatus(String requestOrderId,
                                 String payOrderChannelId,
                                 final int payStatus,
                                 Map<String, String> resultMap) {
        // The SDK result map is sent back as JSON in the receiveInfoApp parameter. Only payStatus
        // 1 changes the screen: 20/0, then loadAttachList, whose sendConsultMessages sends the
        // intake for activityType 1, then a refresh event.
        String receiveInfoApp = JSON.toJSONString(resultMap);

        String url = "/consult/pay/updatepaystatus##1.0.0##";
        String[] paramsNames = new String[]{ "requestOrderId", "payOrderChannelId", "payStatus", "receiveInfoApp" };
        String[] paramsValues = new String[]{ requestOrderId, payOrderChannelId, String.valueOf(payStatus), receiveInfoApp };

        StringEntity stringEntity = new StringEntity("", AppConstants.UTF8);

        HttpHelper.postEntity(this, ApiUrls.buildSecondaryGetUrl(url, paramsNames, paramsValues), stringEntity,
                ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override public void onEntry(BaseEntry baseEntry) {

                        if (1 == payStatus) {
                            status = "20";
                            statusOther = "0";
                            updateStatusView(status, statusOther);
                            loadAttachList();

                            postRefreshEvent();
                        }
                    }
                });
    }

    /**
     * 报告类型名称
     */
    private String getReportTypeName(String type) {
        // Maps a report code to its label; -1 and 1 share 检验, and an unknown code gives an empty
        // string.
        String reportType = "";
        switch (type) {
            case "-1":
                reportType = "检验";
                break;
            case "1":
                reportType = "检验";
                break;
            case "2":
                reportType = "检查";
                break;
            case "3":
                reportType = "医嘱";
                break;
            case "4":
                reportType = "病理";
                break;
            case "5":
                reportType = "处方";
                break;
            case "6":
                reportType = "病历";
                break;
            case "7":
                reportType = "体检";
                break;
        }
        return reportType;
    }



    // ----------获取-----------
    public String getTargetId() {
        // Read access to the chat target and consult set in initData, for code outside this class.
        return targetId;
    }

    public MyConsult getConsult() {
        return consult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 102 inserts a local thank-you tip once per consult, guarded by the thankVote
        // flag.
        if (resultCode == 102) {

            String s = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), consultBillId, "");
            MessageSendFlag messageSendFlag = JSON.parseObject(s, MessageSendFlag.class);

            boolean isSendThankVote = false;
            if (null != messageSendFlag) { isSendThankVote = messageSendFlag.isThankVote(); }

            if (!isSendThankVote) {
                String firstReplyTips = buildTipsMessage(TIPS_TYPE_THANK_VOTE, TIPS_FLAG_THANK_VOTE,
                        "感谢您的评价", null, null);
                RongCloudHelper.insertLocalMessage(Conversation.ConversationType.PRIVATE, targetId,
                        TipsMessage.class, firstReplyTips);

                if (null == messageSendFlag) { messageSendFlag = new MessageSendFlag(); }
                messageSendFlag.setThankVote(true);
                SharedPreferencesUtils.put(MainApplication.getAppContext(), consultBillId, JSON.toJSONString(messageSendFlag));
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: activityType 1 rebuilds MyConsultActivity the same way as the
        // title bar's back button, then the screen finishes; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (consult.getActivityType() == 1) {
                AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
                AppActivityManager.getInstance().finishActivity(MyConsultActivity.class);
                Intent intent = new Intent(this, MyConsultActivity.class);
                MainApplication.currentActivity.startActivity(intent);
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Stopping the timer keeps onTimerFinished from posting the limit call or touching views
        // after the screen is gone.
        if (null != titleBar) { titleBar.cancelTimer(); }

        // Clears the global send listener so it no longer refers to this screen.
        if (null != extraJson) { RongIM.getInstance().setSendMessageListener(null); }

        // Only non-null when payByWechat created it during this screen's life.
        if (null != wxApi) { wxApi.unregisterApp(); }
    }
}
