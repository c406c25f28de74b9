/*
 * Hosts the "PatientMRB" React Native component and runs Alipay payments on its behalf. A type-15
 * EventMessage on EventBus carries JSON holding paySource and requestOrderId. startAlipayPayment
 * posts to a consult or a copying pay endpoint and reads orderInfo from the response. It then runs
 * PayTask.payV2 on a new thread, and on the UI thread reports the outcome both to the server
 * through updatePayStatus and to JS as a "PaySucceed" event with result "1" or "2". EventBus
 * registration in onCreate is paired with unregistration in onDestroy, which also destroys the
 * React instance manager and removes the activity from AppActivityManager.
 */
package com.landatro.tiantanmrb.rn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.landatro.tiantanmrb.common.Consts;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.alipay.AlipayConfig;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zhuxing.frame.manager.AppActivityManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyReactNativeActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracked by AppActivityManager from creation, and removed again in onDestroy.
        AppActivityManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Without this registration onPayEvent never receives events; it must stay paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onPayEvent(EventMessage event) {
        // Only type 15 starts a payment; every other type is ignored.
        switch (event.getType()) {
            case 15:
                String paymentInfo = event.getData();
                startAlipayPayment(paymentInfo);
                break;
        }

    }

    /**
     * 开始支付宝支付
     * @param paymentInfo
     */
    private void startAlipayPayment(String paymentInfo) {
        // paymentInfo must be JSON object text; only its paySource and requestOrderId fields are
        // used.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(paymentInfo);
        final String paySource =jsonObject.getString("paySource");
        final String requestOrderId = jsonObject.getString("requestOrderId");
        //URL, param参数
        String url = "";
        String[] paramsName = {};
        String[] paramValue ={};

        // The match is exact and case-sensitive: "Consult" selects the consult endpoint with the
        // note 图文咨询, and any other value, null included, selects the duplicate endpoint with 病案复印.
        // Both send the same four parameter names with payOrigin "1".
        if("Consult".equals(paySource)){
            url = "/consult/pay/alipay##1.0.0##";
            paramsName = new String[]{"alipayAppid", "requestOrderId", "note", "payOrigin"};
            paramValue = new String[]{AlipayConfig.APP_ID, requestOrderId,"图文咨询", "1"};

        }else {
            url = "/duplicate/alipay##1.0.0##";
            paramsName = new String[]{"alipayAppid", "requestOrderId", "note", "payOrigin"};
            paramValue = new String[]{AlipayConfig.APP_ID, requestOrderId, "病案复印", "1"};
        }

        // The body is empty because all parameters travel in the URL built by
        // buildSecondaryGetUrl.
        StringEntity entity = new StringEntity("", Consts.UTF8);
        HttpHelper.postEntity(this,
                ApiUrls.buildSecondaryGetUrl(url, paramsName, paramValue),
                entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler(Consts.UTF8) {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // The response data supplies orderInfo for the Alipay SDK, plus the IDs
                        // later passed to updatePayStatus.
                        String responseResult = baseEntry.getData();
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseResult);
                        final String requestOrderId = jsonObject.getString("requestOrderId");
                        final String consultBillId =jsonObject.getString("consultBillId");
                        final String payOrderChannelId = jsonObject.getString("payOrderChannelId");
                        final String orderInfo = jsonObject.getString("orderInfo");

                        // payV2 blocks until the user finishes paying, so it runs on a separate
                        // thread, and its result is handed back to the UI thread for the toast and
                        // the JS event.
                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask payTask = new PayTask(MyReactNativeActivity.this);
                                // 调用支付接口，获取支付结果
                                final Map<String, String> result = payTask.payV2(orderInfo, true);

                                String resultInfo = result.get("memo");
                                resultInfo = result.get("result");
                                // Only resultStatus decides the outcome; the memo and result
                                // values read above go unused.
                                final String resultStatus = result.get("resultStatus");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String resultToRN = "1";
                                        // Only "9000" counts as success. Any other status, null
                                        // included, reports "2" to JS and payStatus 2 to the
                                        // server.
                                        if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                                            resultToRN = "1";
                                            // Consult payments update status by the response's
                                            // consultBillId, and other payments by the response's
                                            // requestOrderId. For example, paySource "Consult"
                                            // with consultBillId "A" posts requestOrderId=A.
                                            if("Consult".equals(paySource)){
                                                updatePayStatus(paySource, consultBillId, payOrderChannelId, 1, result);
                                            }else {
                                                updatePayStatus(paySource, requestOrderId, payOrderChannelId, 1, result);
                                            }
                                            CommonUtils.showToast("付款成功");

                                        }else{//支付失败
                                            resultToRN = "2";
                                            if("Consult".equals(paySource)){
                                                updatePayStatus(paySource, consultBillId, payOrderChannelId, 2, result);
                                            }else {
                                                updatePayStatus(paySource, requestOrderId, payOrderChannelId, 2, result);
                                            }
                                            CommonUtils.showToast("付款失败");
                                        }

                                        // The JS event is sent only while a React context exists;
                                        // the server update above happens either way.
                                        ReactContext reactContext = JsToJavaModule.getReactContext();
                                        if (reactContext != null) {
                                            WritableMap writableMap = Arguments.createMap();
                                            writableMap.putString("result", resultToRN);
                                            // This is the requestOrderId from the server response,
                                            // which shadows the one parsed from the event.
                                            writableMap.putString("requestOrderId", requestOrderId);
                                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("PaySucceed", writableMap);
                                        }
                                    }
                                });

                            }
                        };

                        new Thread(payRunnable).start();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        // A failed order request tells JS "2" with no requestOrderId, and neither
                        // the SDK nor updatePayStatus is reached.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                        ReactContext reactContext = JsToJavaModule.getReactContext();
                        if (reactContext != null) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("result", "2");
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("PaySucceed", writableMap);
                        }
                    }
                });
    }

    /**
     * 任务:更新付款状态
     * @param requestOrderId 订单号
     * @param payOrderChannelId 支付通道单号
     * @param payStatus 付款状态1. 成功；2失败
     * @param resultInfoApp 付款返回信息
     */
    private void updatePayStatus(String paySource, String requestOrderId, String payOrderChannelId, int payStatus, Map<String, String> resultInfoApp) {

        // The whole SDK result map is sent to the server as JSON in receiveInfoApp.
        String receiveInfoApp = JSON.toJSONString(resultInfoApp);
        String url = "";
        String[] paramsName = {};
        String[] paramValue = {};
        // The endpoint choice mirrors startAlipayPayment's test on paySource, and both branches
        // send the same parameter names.
        if("Consult".equals(paySource)){
            url = "/consult/pay/updatepaystatus##1.0.0##";
            paramsName = new String[]{"requestOrderId", "payOrderChannelId", "payStatus", "receiveInfoApp"};
            paramValue = new String[]{requestOrderId, payOrderChannelId, String.valueOf(payStatus), receiveInfoApp};
        }else {
            url = "/duplicate/updatepaystatus##1.0.0##";
            paramsName = new String[]{"requestOrderId", "payOrderChannelId", "payStatus", "receiveInfoApp"};
            paramValue = new String[]{requestOrderId, payOrderChannelId, String.valueOf(payStatus), receiveInfoApp};
        }

        StringEntity entity = new StringEntity("", Consts.UTF8);
        HttpHelper.postEntity(this,
                ApiUrls.buildSecondaryGetUrl(url, paramsName, paramValue),
                entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler(Consts.UTF8) {
                    // The server's reply to the status update is ignored.
                    @Override
                    public void onEntry(BaseEntry baseEntry) {

                    }
                });
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JS side, or React Native cannot start
        // the root view.
        return "PatientMRB";
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.trackPause(this);
    }

    @Override
    public void onDestroy() {
        // super runs first, then the EventBus subscription is dropped so no payment event reaches
        // a destroyed activity, and then the React instance is torn down.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
        }
        AppActivityManager.getInstance().removeActivity(this);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
