/*
 * Reacts to connectivity broadcasts by reading Wi-Fi and mobile state. When the device is judged
 * connected, it fetches the server URL set and checks for dictionary updates. The URL fetch
 * repeats on every qualifying broadcast until a successful response has stored all URL keys and
 * set KEY_SERVER_URL_LOADED, so a failed request is simply retried on the next connectivity
 * change. The receiver's context is kept in a field because the HTTP callback writes preferences
 * after onReceive has returned.
 */
package com.landatro.tiantanmrb.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;

public class NetworkChangeBroadCast extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive and read later by the asynchronous response handler.
     */
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Either network type can be absent on a device, so a missing NetworkInfo is kept as
            // null instead of calling getState on it.
            State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null
                    : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null
                    : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

            // Taken together, the three branches call onNetworkConnected when Wi-Fi is connected,
            // or when mobile is connected while Wi-Fi info exists but is not connected. With no
            // Wi-Fi info at all, a connected mobile network triggers nothing, and with nothing
            // connected no work is done.
            if (wifiState != null && mobileState != null && State.CONNECTED != wifiState
                    && State.CONNECTED == mobileState) {
                // 网络重连
                onNetworkConnected();
            } else if (wifiState != null
                    && mobileState != null
                    && (State.CONNECTED == wifiState || State.CONNECTED == mobileState)) {
                // 网络重连
                if (wifiState != null && State.CONNECTED == wifiState) {
                    onNetworkConnected();
                }
            } else if (wifiState == null || mobileState == null) {
                if (wifiState != null && State.CONNECTED == wifiState) {
                    onNetworkConnected();
                }
            }


        } catch (Exception e) {
            // Any failure while querying connectivity is logged and swallowed, so the broadcast
            // ends without syncing.
            Logger.e("==============get net_state exception :" + e.getMessage(), new Object[0]);
        }

    }

    private void onNetworkConnected() {
        // The URL fetch runs only while the loaded flag is false, while the dictionary check runs
        // on every qualifying broadcast.
        boolean isFirstNet2Server = (boolean) SharedPreferencesUtils.get(appContext, AppConstants.KEY_SERVER_URL_LOADED, false);
        if (!isFirstNet2Server) {
            fetchServerUrls();
        }
        DictSyncManager dictUtil = DictSyncManager.getInstance(appContext);
        dictUtil.checkDictUpdates();
    }

    /**
     * 初始化服务器URL
     */
    private void fetchServerUrls() {
        // 初始Url
        String urls1 = "/app/system/get_url##1.0.0.0##";
        // The fixed hospitalNo, action and pageVersion values are paired by position with these
        // parameter names.
        String[] param1 = new String[]{"hospitalNo", "action",
                "pageVersion"};
        String[] value1 = new String[]{"400686320", "get_an_url", "1.0.0"};
        String url1 =
                ApiUrls
                        .buildGetUrl(urls1,
                                param1, value1);
        HttpHelper.getWithLog(url1, new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // Each server field is stored under the same AppConstants key it is read from; the
                // loaded flag is written last, so it is set only after every key has been stored.
                String data = baseEntry.getData();
                JSONObject jsonObject = JSON.parseObject(data);
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_SERVER_URL,
                    jsonObject.getString(AppConstants.KEY_SERVER_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_SERVER_IP,
                    jsonObject.getString(AppConstants.KEY_SERVER_IP));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_CAS_ADDRESS,
                    jsonObject.getString(AppConstants.KEY_CAS_ADDRESS));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_IMAGE_UPLOAD_URL,
                    jsonObject.getString(AppConstants.KEY_IMAGE_UPLOAD_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_ANNUAL_SUMMARY_URL,
                    jsonObject.getString(AppConstants.KEY_ANNUAL_SUMMARY_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_EXAM_REPORT_2015_URL, jsonObject
                    .getString(AppConstants.KEY_EXAM_REPORT_2015_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_EXAM_REPORT_URL,
                    jsonObject.getString(AppConstants.KEY_EXAM_REPORT_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_EXAM_APPOINTMENT_URL, jsonObject
                    .getString(AppConstants.KEY_EXAM_APPOINTMENT_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_EXAM_VERSION_URL,
                    jsonObject.getString(AppConstants.KEY_EXAM_VERSION_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_CHAT_UPLOAD_URL,
                    jsonObject.getString(AppConstants.KEY_CHAT_UPLOAD_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_EXTENDED_URL,
                    jsonObject.getString(AppConstants.KEY_EXTENDED_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_AUXILIARY_URL,
                    jsonObject.getString(AppConstants.KEY_AUXILIARY_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_SUPPLEMENTARY_URL,
                    jsonObject.getString(AppConstants.KEY_SUPPLEMENTARY_URL));
                SharedPreferencesUtils.put(appContext, AppConstants.KEY_ADDITIONAL_URL,
                    jsonObject.getString(AppConstants.KEY_ADDITIONAL_URL));
                // 成功获得最新的服务器URL后记录下来
                SharedPreferencesUtils.put(appContext,
                    AppConstants.KEY_SERVER_URL_LOADED, true);
            }

            // Failure only defers to the base handler and leaves the loaded flag false, so the
            // next qualifying connectivity broadcast requests the URLs again.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, String rawJsonData,
                                      BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData,
                        errorResponse);

            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }
}
