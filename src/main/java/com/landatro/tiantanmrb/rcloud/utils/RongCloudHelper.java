/*
 * Wraps the RongIM chat library for the app: it initialises it with custom message and
 * conversation templates, connects the current user, turns incoming messages into UI events and
 * local notifications, and sends or locally inserts messages. initRongCloud runs first, and only
 * in the main or push process. connectWithUser reuses a token cached in SharedPreferences or
 * fetches one from the server, and connectIMServer caches it again on success. Pages share state
 * with this code only through the static connectObserver, while connectRetryCount limits token
 * refetching across calls. sendMessage and insertLocalMessage map a class name to a message
 * content, and images go through ImageSendTask, which writes the image and a thumbnail to disk off
 * the main thread before sending or inserting.
 */
package com.landatro.tiantanmrb.rcloud.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.rcloud.callback.ConsultPageListener;
import com.landatro.tiantanmrb.rcloud.conversation.ConsultConversationProvider;
import com.landatro.tiantanmrb.rcloud.conversation.DefaultConversationProvider;
import com.landatro.tiantanmrb.rcloud.message.NotifyMessage;
import com.landatro.tiantanmrb.rcloud.message.NotifyMessageProvider;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.ReportMessageProvider;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessageProvider2;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessageProvider;
import com.landatro.tiantanmrb.rcloud.plugin.ConsultExtensionModule;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.util.MiPushHelper;
import com.drew.lang.annotations.NotNull;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.AppUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * 融云工具类.
 */
public class RongCloudHelper {

    /**
     * initRongCloud picks the key from the server base URL: the test key for the two base URLs it
     * lists, the production key for any other.
     */
    private static final String prodAppKey = "YOUR_PROD_RONG_APP_KEY";
    private static final String testAppKey = "YOUR_TEST_RONG_APP_KEY";

    /**
     * Page callback for the outcome of the next connection. It is set through setConnectObserver,
     * read by reconnect and the connect callback, and nulled after one use. Because the field is
     * static, only one page can wait at a time, and a second setConnectObserver replaces the
     * first.
     */
    public static ConsultPageListener connectObserver;

    /**
     * 初始化融云
     */
    public static void initRongCloud(Application application) {

        // getCurrentProcessName returns null when no running process matches this pid. In that
        // case both equals checks are false, so nothing is initialised or registered.
        if (
                application.getApplicationInfo().packageName.equals(getCurrentProcessName(application.getApplicationContext())) ||
                        "io.rong.push".equals(getCurrentProcessName(application.getApplicationContext()))
                ) {

            //推送注册
            RongPushClient.registerMiPush(application, MiPushHelper.appId, MiPushHelper.appKey);
            RongPushClient.registerHWPush(application);

            /**
             * 初始化SDK，按服务器地址选择 AppKey
             */
            if (ServerConfig.getBaseUrl().equals("https://app.service.example/webapp") ||
                    ServerConfig.getBaseUrl().equals("https://app-test.service.example/webapp")) {
                // Pointing ServerConfig at one of the two listed servers also switches chat to the
                // test key. Any unlisted URL falls back to the production key.
                RongIM.init(application, testAppKey);
            } else {
                RongIM.init(application, prodAppKey);
            }

            // Four custom content types are registered, each followed by the provider that
            // displays it. The receive listener and the send helpers below build and inspect these
            // same types.
            RongIM.getInstance().registerMessageType(TipsMessage.class);

            RongIM.getInstance().registerMessageTemplate(new TipsMessageProvider2());
            RongIM.getInstance().registerMessageType(VisitMessage.class);

            RongIM.getInstance().registerMessageTemplate(new VisitMessageProvider());
            RongIM.getInstance().registerMessageType(ReportMessage.class);

            RongIM.getInstance().registerMessageTemplate(new ReportMessageProvider());
            RongIM.getInstance().registerMessageType(NotifyMessage.class);

            RongIM.getInstance().registerMessageTemplate(new NotifyMessageProvider());

            // 会话列表定制
            RongIM.getInstance().registerConversationTemplate(new ConsultConversationProvider());

            RongIM.getInstance().registerConversationTemplate(new DefaultConversationProvider());

            // With this on, messages carry their sender's user info. onReceived reads that info
            // from incoming content to title its notification, falling back to 医生.
            RongIM.getInstance().setMessageAttachedUserInfo(true);

            // 用户信息提供者(配置融云用户信息)
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    // The requested id s is ignored. Every lookup answers with the current user's
                    // id, the fixed name 患者 and no portrait.
                    String userId = MainApplication.getCurrentUserId();
                    UserInfo userInfo = new UserInfo(userId, "患者", null);
                    return userInfo;
                }
            }, true);

            // 扩展功能自定义
            replaceDefaultExtensionModule();
        }

    }

    /**
     * 重新连接
     */
    public static void reconnect(boolean islongConnection) {
        // Only two states act. DISCONNECTED starts a full connect with a cached or fetched token,
        // and CONNECTED notifies and clears the observer. A null status or any other state, such
        // as a connection in progress, does nothing.
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        if (status != null) {
            if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                // The observer stays set here so that the connect callback can fire onConnected or
                // onPageRefresh on it once the attempt ends.
                connectWithUser(MainApplication.currentActivity, MainApplication.getCurrentUserId(), "患者", "", islongConnection);
            } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                if (connectObserver != null) {
                    // The client is already connected, so refresh is called instead of
                    // onConnected. The observer is then cleared, as in the connect callback.
                    connectObserver.refresh();

                    clearConnectObserver();
                }
            }
        }

    }

    /**
     * A token cached under rongIMToken is always used first. userid, username and portraitUri only
     * matter when no token is cached, as query values of the token request. Example: on an empty
     * cache the server is asked, the token field of its data JSON goes to connectIMServer, and
     * onSuccess caches it for the next call.
     */
    public static void connectWithUser(Context context, String userid, String username, String portraitUri, final boolean islongConnection) {
        String token = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "rongIMToken", "");
        if (!TextUtils.isEmpty(token)) {
            connectIMServer(token, islongConnection);
            return;
        }
        String url = ApiUrls.buildSecondaryGetUrl(ApiUrls.MELTING_CLOUD_TOKEN_PATH,
                new String[]{"userId", "name", "portraitUri"}, new String[]{userid, username, portraitUri});
        // The request is asynchronous, so connectWithUser returns before any connection attempt
        // starts. The outcome arrives only through the callback in connectIMServer.
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry entry) {
                connectIMServer(JSON.parseObject(entry.getData()).getString("token"), islongConnection);
            }
        });
    }

    /**
     * Counts token refetches after onTokenIncorrect, across all calls. Only onSuccess resets it,
     * so once three refetches happen with no success between them, later token errors are only
     * logged.
     */
    private static int connectRetryCount = 0;

    /**
     * 连接IM
     */
    private static void connectIMServer(final String token, final boolean islongConnection) {
        // islongConnection decides whether the connection is kept after success. The final token
        // is captured so that onSuccess can cache exactly the one that was accepted.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误，最多重试 3 次
             */
            @Override
            public void onTokenIncorrect() {
                Logger.d("connectIMServer onTokenIncorrect.", new Object[0]);
                // Trace: at counts 0, 1 and 2 the cached token is cleared and refetched, raising
                // the count to 1, 2 and 3. At 3 nothing more happens. Clearing first matters,
                // because connectWithUser would otherwise reconnect with the same rejected cached
                // token.
                if (connectRetryCount < 3) {
                    //clear current user RongIMToken
                    SharedPreferencesUtils.putString(MainApplication.getAppContext(), "rongIMToken", "");
                    connectWithUser(MainApplication.currentActivity, MainApplication.getCurrentUserId(), "患者", "", islongConnection);
                    connectRetryCount++;
                }
            }

            /**
             * 连接融云成功
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Logger.d("connectIMServer onSuccess. userId = " + userid, new Object[0]);

                connectRetryCount = 0;
                // A token is written to preferences only once the server has accepted it, so a
                // fetched but rejected token is never cached.
                SharedPreferencesUtils.putString(MainApplication.getAppContext(), "rongIMToken", token);

                // For a short connection the client connects and at once disconnects. The token is
                // still validated and cached, and the observer still gets onConnected afterwards.
                if (!islongConnection) {
                    disconnectIM();
                }

                // The observer is one-shot. Success fires onConnected and failure fires
                // onPageRefresh, and each then clears it, so a page must register again before
                // each connect.
                if (connectObserver != null) {
                    connectObserver.onConnected();

                    clearConnectObserver();
                }
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the token stays cached and the retry counter is unchanged. Only the
                // waiting page is told to refresh, and then the observer is dropped.
                if (connectObserver != null) {
                    connectObserver.onPageRefresh();//刷新

                    clearConnectObserver();
                }

                Logger.d("connectIMServer onError. errorCode = " + errorCode, new Object[0]);
            }

        });
    }

    /**
     * Replaces any observer already waiting. The new one hears only the next reconnect or connect
     * outcome.
     */
    public static void setConnectObserver(ConsultPageListener connectObserver) {
        RongCloudHelper.connectObserver = connectObserver;
    }

    public static void clearConnectObserver() {
        RongCloudHelper.connectObserver = null;
    }

    /**
     * 断开IM
     */
    public static void disconnectIM() {
        // Only a CONNECTED client is disconnected. A null status or any other state leaves the
        // client as it is, so repeated calls have no further effect.
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        if (status != null) {
            if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                RongIM.getInstance().disconnect();
            }
        }
    }

    /**
     * 断开并注销IM
     */
    public static void logoutIM() {
        // Uses the same guard as disconnectIM but calls logout instead of disconnect. In any state
        // other than CONNECTED it does nothing.
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        if (status != null) {
            if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                RongIM.getInstance().logout();
            }
        }
    }

    /**
     * 替换默认的扩展功能
     */
    private static void replaceDefaultExtensionModule() {
        // Finds the first DefaultExtensionModule and swaps it for ConsultExtensionModule. If the
        // list is null or holds no default module, nothing is unregistered and
        // ConsultExtensionModule is not registered either.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new ConsultExtensionModule());
            }
        }
    }

    /**
     * 获得当期的进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    private static String getCurrentProcessName(Context context) {
        // Compares this process's pid with each running app process. It returns the first match's
        // name, or null when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * <p>
     * 接收消息的监听器
     */
    public static void registerMessageListener() {
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            /**
             * 收到消息的处理。
             * @param message 收到的消息实体。
             * @param left    剩余未拉取消息数目。
             * @return true 表示走自己的通知模式，false 走融云默认通知机制。
             */
            @Override
            public boolean onReceived(Message message, int left) {
                // Builds a preview text from the content type, posts UI update events, then shows
                // a local notification unless a consult page is in front. Example: a TextMessage
                // 你好 arriving while another page is open gives a notification titled with the
                // sender's name, or 医生, with the text 你好.
                int messageId = message.getMessageId();
                MessageContent messageContent = message.getContent();

                String messageInfo = null;
                if (messageContent instanceof TipsMessage) {
                    String content = ((TipsMessage) messageContent).getContent();
                    //融云消息推送，通知界面更新
                    EventMessage pushOCGroup = new EventMessage();
                    pushOCGroup.setData(content);
                    // The raw tips content is posted as event type 21 before it is parsed.
                    // Subscribers therefore get it even for type 11 messages, which are deleted
                    // below.
                    pushOCGroup.setType(21);
                    EventBus.getDefault().post(pushOCGroup);

                    // The preview is computed from the original content, before the type 13 change
                    // below rewrites it.
                    messageInfo = PushNotificationUtils.getPushTipMessage(((TipsMessage) messageContent).getContent());

                    // The tips content is parsed as JSON, and its type string decides the action:
                    // 11 deletes the stored message by id, and 13 adds a tips field. Any other
                    // type is left unchanged.
                    JSONObject contentJson = JSON.parseObject(((TipsMessage) messageContent).getContent());
                    String type = contentJson.getString("type");
                    if ("11".equals(type)) {
                        /**
                         * 删除该消息
                         */
                        RongIM.getInstance().deleteMessages(new int[]{messageId}, null);
                    } else if ("13".equals(type)) {
                        /**
                         * 医生主动拨打电话的提示
                         */
                        contentJson.put("tips", "医生给您拨打了电话");
                        ((TipsMessage) messageContent).setContent(contentJson.toJSONString());
                        // The edited JSON goes back into the same content object, which is set on
                        // the message again, so later readers of this Message see the added tips
                        // field.
                        message.setContent(messageContent);
                    }

                } else if (messageContent instanceof TextMessage) {//文本消息
                    messageInfo = ((TextMessage) messageContent).getContent();


                } else if (messageContent instanceof ImageMessage) {//图片消息
                    messageInfo = "[图片]";
                } else if (messageContent instanceof VoiceMessage) {
                    messageInfo = "[语音]";
                } else {
                    // Any type not matched above, including VisitMessage, ReportMessage and
                    // NotifyMessage, gets this generic preview.
                    messageInfo = "您有一条未读消息";
                }

                // The sender id is the payload of the type 18 event, while type 16 carries no
                // data. Both events are posted for every incoming message, whatever its type.
                String targetId = message.getSenderUserId();

                // 通知界面更新
                EventMessage notifySessionList = new EventMessage();
                notifySessionList.setType(16);
                EventBus.getDefault().post(notifySessionList);

                EventMessage notifyCurrentChat = new EventMessage();
                notifyCurrentChat.setData(targetId);
                notifyCurrentChat.setType(18);
                EventBus.getDefault().post(notifyCurrentChat);

                // 在咨询相关页面且应用状态为 1 时，不弹出本地通知
                boolean isIMInfoNotifyTag = false;
                // The page check uses MainApplication.currentActivity. If that is null, neither
                // instanceof holds, so a notification is attempted.
                if ((MainApplication.currentActivity instanceof MyConsultActivity ||
                        MainApplication.currentActivity instanceof ConversationActivity) && AppUtils.getAppStatus(MainApplication.currentActivity, MainApplication.packageName) == 1) {
                    isIMInfoNotifyTag = false;
                } else {
                    isIMInfoNotifyTag = true;
                }

                if (isIMInfoNotifyTag) {//最后推送消息
                    String sendUserName;
                    if (messageContent.getUserInfo() != null && !TextUtils.isEmpty(messageContent.getUserInfo().getName())) {
                        sendUserName = messageContent.getUserInfo().getName();
                    } else {
                        sendUserName = "医生";
                    }
                    showNotification(MainApplication.currentActivity, sendUserName, messageInfo, "localNotify");
                }

                // The same flag that decided whether to notify is returned. On a consult page in
                // status 1, the library therefore gets false.
                return isIMInfoNotifyTag;
            }
        });

    }

    /**
     * 展示系统通知（)
     *
     * @param notifyTitle 消息标题
     * @param notifyMsg   消息内容
     * @param fromWhere   区别不同界面的推送
     */
    public static void showNotification(Context context, String notifyTitle, String notifyMsg, String fromWhere) {
        try {
            // Any failure while building or posting is caught and only printed, so callers never
            // receive an exception from this method.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainApplication.getAppContext());

            Log.e("融云推送-fromWhere", notifyMsg);
            // Only vibration is taken from the system defaults, so the notification has no default
            // sound or light.
            mBuilder.setContentTitle(notifyTitle).setContentText(notifyMsg)
                    .setTicker("示例应用")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // 定义Notification的各种属性
            Notification notification = null;
            // "distanceNotify" marks the app as launched from a killed state; its notification
            // starts the app when tapped.
            // "localNotify" opens MyConsultActivity when tapped. Any other value gives a
            // notification with no tap action.
            switch (fromWhere) {
                case "distanceNotify":
                    PushNotificationUtils.setNotifyFromAppKilled(context, "1");
                    // FLAG_IMMUTABLE stops the launch intent inside this PendingIntent from being
                    // changed by whoever fires it.
                    mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage("com.landatro.tiantanmrb"), PendingIntent.FLAG_IMMUTABLE));
                    break;
                case "localNotify":
                    Intent intent = new Intent(MainApplication.currentActivity, MyConsultActivity.class);
                    // With request code 0 and no flags, an existing matching PendingIntent is
                    // returned unchanged instead of a new one being created.
                    PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.currentActivity, 0, intent, 0);
                    mBuilder.setContentIntent(pendingIntent);//点击跳转咨询页面
                    break;
                default:
                    break;
            }

            notification = mBuilder.build();
            // Assignment, not OR, is used here, so auto-cancel replaces every flag the builder had
            // set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动清除
            // Because the id is always 1, each new notification replaces the previous one, and
            // only the latest message stays in the tray.
            mNotificationManager.notify(1, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入本地消息
     * @param conversationType
     * @param targetId
     * @param clazz
     * @param content
     */
    public static void insertLocalMessage(@NotNull Conversation.ConversationType conversationType,
                                          @NotNull String targetId,
                                          @NotNull Class clazz,
                                          @NotNull String content) {

        // The simple class name picks the content built from the string. ImageMessage is handled
        // asynchronously by ImageSendTask in insert mode and leaves messageContent null, so the
        // insert at the end is skipped for it. Any other name, such as VoiceMessage or
        // NotifyMessage, inserts nothing.
        MessageContent messageContent = null;
        switch (clazz.getSimpleName()) {
            case "TextMessage":
                messageContent = TextMessage.obtain(content);
                break;

            case "ImageMessage":
                new ImageSendTask(content, conversationType, targetId, "insert").execute();

                break;

            case "TipsMessage":
                // Custom contents take the string's bytes in the platform default charset, which
                // is UTF-8 on Android.
                messageContent = new TipsMessage(content.getBytes());
                break;

            case "VisitMessage":
                messageContent = new VisitMessage(content.getBytes());
                break;

            case "ReportMessage":
                messageContent = new ReportMessage(content.getBytes());
                break;

            default:
                break;

        }

        if (messageContent != null) {
            insertOutgoingMessage(conversationType,
                    targetId,
                    messageContent);
        }
    }

    private static void insertOutgoingMessage(Conversation.ConversationType conversationType,
                                               String targetId,
                                               MessageContent messageContent) {

        // Stores the message locally with status SENT and sends nothing over the network. The
        // empty callbacks mean a failed insert is never reported.
        RongIM.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, messageContent,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                }
        );
    }

    /**
     * 发送文本消息
     * @param conversationType
     * @param targetId
     * @param content
     */
    public static void sendTextMessage(@NotNull Conversation.ConversationType conversationType,
                                       @NotNull String targetId,
                                       @NotNull String content,
                                       boolean isCount) {
        final TextMessage textMessage = TextMessage.obtain(content);
        Message message = Message.obtain(targetId, conversationType, textMessage);
        // The extra is 1 when isCount is true and 0 otherwise. After that the message is sent like
        // any other text.
        message.setExtra(isCount ? "1" : "0");
        sendPushMessage(message);
    }

    /**
     * 按消息类型发送消息
     * @param conversationType
     * @param targetId
     * @param content
     */
    public static void sendMessage(@NotNull Conversation.ConversationType conversationType,
                                       @NotNull String targetId,
                                       @NotNull Class clazz,
                                       @NotNull String content) {
        MessageContent messageContent = null;
        // Uses the same name-to-content mapping as insertLocalMessage, but sends the result.
        // ImageMessage is sent later by ImageSendTask in send mode, so no message is built here
        // for it.
        switch (clazz.getSimpleName()) {
            case "TextMessage":
                messageContent = TextMessage.obtain(content);
                break;

            case "ImageMessage":
                new ImageSendTask(content, conversationType, targetId, "send").execute();

                break;

            case "TipsMessage":
                messageContent = new TipsMessage(content.getBytes());
                break;

            case "VisitMessage":
                messageContent = new VisitMessage(content.getBytes());
                break;

            case "ReportMessage":
                messageContent = new ReportMessage(content.getBytes());
                break;

            default:
                break;

        }

        if (messageContent != null) {
            Message message = Message.obtain(targetId, conversationType, messageContent);
            sendPushMessage(message);
        }

    }

    private static void sendPushMessage(Message message) {
        // pushContent is the text passed with the message for remote push. Example: the text 你好
        // gives 患者:你好, while unlisted types such as TipsMessage are sent with null.
        String pushContent = null;

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof VisitMessage) {
            pushContent = "患者:[就诊次]";
        } else if (messageContent instanceof ReportMessage) {
            pushContent = "患者:[报告]";
        } else if (messageContent instanceof TextMessage) {
            String messageInfo = ((TextMessage) messageContent).getContent();
            pushContent = "患者:" + messageInfo;
        } else if (messageContent instanceof ImageMessage) {
            pushContent = "患者:[图片]";
        }
        // Every callback is empty, so send progress, success and errors never reach the caller.
        RongIM.getInstance().sendMessage(message, pushContent, null,
                new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                    }

                    @Override
                    public void onCanceled(Message message) {
                    }
                });
    }

    /**
     * 发送图片异步任务
     */
    static class ImageSendTask extends AsyncTask {

        /**
         * json is either an http URL or a Base64 image string. sendModel, insert or send, picks
         * the action in onPostExecute.
         */
        String json;
        Conversation.ConversationType conversationType;
        String targetId;
        ImageView placeholderView = new ImageView(MainApplication.getAppContext());
        /**
         * Set by doInBackground only after both files are written. It stays null if the download
         * or the writing does not complete.
         */
        MessageContent imageMessage;

        String sendModel;

        public ImageSendTask(String json, Conversation.ConversationType conversationType, String targetId, String sendModel) {
            this.json = json;
            this.conversationType = conversationType;
            this.targetId = targetId;

            this.sendModel = sendModel;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // An https URL also starts with http, so it is downloaded too. Anything else is
            // decoded as Base64.
            if (json.indexOf("http") == 0) {
                /**
                 * 下载图片，并保存
                 */
                InputStream is = null;
                FileOutputStream consultOut = null;
                try {
                    URL url = new URL(json);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    // Any status other than 200 skips saving, so no files are created and
                    // imageMessage stays null.
                    if (code == 200) {
                        is = conn.getInputStream();

                        File consultDir = new File(StoragePaths.getConsultImageDir());
                        if (!consultDir.exists()) {
                            // mkdir creates only the last directory level, unlike mkdirs in the
                            // Base64 branch.
                            consultDir.mkdir();
                        }
                        // Both files share one millisecond timestamp, for example consult<ms>.jpg
                        // and consultThumb<ms>.jpg, so the original and its thumbnail pair up by
                        // name.
                        long timeTemp = (new Date()).getTime();
                        //创建文件
                        File consultFile = new File(consultDir.getAbsolutePath(), "/consult" + timeTemp + ".jpg");
                        File consultThumbFile = new File(consultDir.getAbsolutePath(), "/consultThumb" + timeTemp + ".jpg");
                        try {
                            if (!consultFile.exists()) {
                                consultFile.createNewFile();
                            }
                            if (!consultThumbFile.exists()) {
                                consultThumbFile.createNewFile();
                            }
                        } catch (IOException e) {
                            // 创建失败时改存到外部存储的 sendImage 目录
                            consultDir = new File(Environment.getExternalStorageDirectory() + "/sendImage/");
                            if (!consultDir.exists()) {
                                consultDir.mkdir();
                            }
                            // The same names are used under the fallback directory. An IOException
                            // here reaches the outer catch, which only prints it.
                            consultFile = new File(consultDir.getAbsolutePath(), "/consult" + timeTemp + ".jpg");
                            consultThumbFile = new File(consultDir.getAbsolutePath(), "/consultThumb" + timeTemp + ".jpg");
                            if (!consultFile.exists()) {
                                consultFile.createNewFile();
                            }
                            if (!consultThumbFile.exists()) {
                                consultThumbFile.createNewFile();
                            }
                        }
                        //往创建的文件中写入数据
                        consultOut = new FileOutputStream(consultFile);
                        // Copies the response body into the full-size file in 1 KB chunks. The
                        // input and output streams are closed in the outer finally.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            consultOut.write(buffer, 0, len);
                        }
                        consultOut.flush();

                        //本地压缩图片
                        Uri uri = Uri.parse("file://" + consultFile.getAbsolutePath());
                        // The thumbnail is made from the saved full-size file, so the copy above
                        // has to be flushed before this step.
                        byte[] thumbByte =
                                ImageUtil.compressImage(consultFile,
                                        400, 600);
                        FileOutputStream consultThumbOut = new FileOutputStream(consultThumbFile);
                        try {
                            consultThumbOut.write(thumbByte);
                            consultThumbOut.flush();
                        } finally {
                            consultThumbOut.close();
                        }
                        Uri thumbUri = Uri.parse("file://" + consultThumbFile.getAbsolutePath());
                        // The thumbnail URI comes first and the full image second, and true marks
                        // the message as a full image.
                        imageMessage = ImageMessage.obtain(thumbUri, uri, true);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (consultOut != null) {
                            consultOut.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            } else {
                //base64转化为图片
                byte[] imageByte = Base64.decode(json, Base64.NO_WRAP);
                long timeTemp = (new Date()).getTime();
                // Unlike the download branch, this one creates missing parent directories with
                // mkdirs and has no fallback location. An IOException only leaves imageMessage
                // null.
                File consultDir = new File(StoragePaths.getConsultImageDir());
                if (!consultDir.exists()) {
                    consultDir.mkdirs();
                }
                File consultFile = new File(consultDir.getPath(), "/consult" + timeTemp + ".jpg");
                File consultThumbFile = new File(consultDir.getPath(), "/consultThumb" + timeTemp + ".jpg");
                try {
                    if (!consultFile.exists()) {
                        consultFile.createNewFile();
                    }
                    if (!consultThumbFile.exists()) {
                        consultThumbFile.createNewFile();
                    }
                    //往创建的文件中写入数据
                    FileOutputStream consultOut = new FileOutputStream(consultFile);
                    try {
                        consultOut.write(imageByte);
                        consultOut.flush();
                    } finally {
                        consultOut.close();
                    }

                    //本地压缩图片
                    Uri uri = Uri.parse("file://" + consultFile.getAbsolutePath());
                    byte[] thumbByte =
                            ImageUtil.compressImage(consultFile,
                                    400, 600);
                    FileOutputStream consultThumbOut = new FileOutputStream(consultThumbFile);
                    consultThumbOut.write(thumbByte);
                    consultThumbOut.flush();
                    consultThumbOut.close();
                    Uri thumbUri = Uri.parse("file://" + consultThumbFile.getAbsolutePath());
                    imageMessage = ImageMessage.obtain(thumbUri, uri, true);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after doInBackground. insert stores the image locally, send
            // uploads it with the push text 患者:[图片], and any other mode does nothing.
            if ("insert".equals(sendModel)) {
                insertOutgoingMessage(conversationType,
                        targetId,
                        imageMessage);
            } else if ("send".equals(sendModel)) {
                try {
                    String pushContent = "患者:[图片]";
                    RongIM.getInstance().sendImageMessage(conversationType, targetId, imageMessage, pushContent,
                            null, null);
                } catch(NullPointerException np) {
                    Logger.d("即时通讯-发送图片异常：" + np.getMessage(), new Object[0]);
                } catch (Exception e) {
                    Logger.d("即时通讯：" + e.getMessage(), new Object[0]);
                }
            }


        }
    }


}
