/*
 * Sends GET and POST requests through loopj async-http clients, building a fresh client for each
 * call with no state shared between calls. Most entry points first call checkNetwork, which shows
 * a toast and aborts when offline, and then reject URLs that do not start with http.
 * splitVersionUrl then cuts an optional ##version## marker out of the URL. The stripped URL is
 * requested, and createClient or createSyncClient sends the version as the api-version header. The
 * logging variants also store the URL, a method tag and the body on the response handler before
 * sending.
 */
package com.landatro.tiantanmrb.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class HttpHelper {

    // 请求头：版本号
    private final static String VERSION_HEADER = "api-version";

    /**
     * Plain-handler GET. When offline, or when the URL fails the prefix check, it returns silently
     * and the handler gets no callback at all.
     */
    public static void getAsync(String url, AsyncHttpResponseHandler handler) {

        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        // Index 0 holds the URL without the marker and index 1 the version. With no marker the
        // version is an empty string, so the header is still sent, with an empty value.
        String[] resUrl = splitVersionUrl(url);
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);

        mHttpClient.get(resUrl[0], handler);
    }

    /**
     * get请求
     */
    public static void getWithLog(String url, JsonTokenResponseHandler responseHandler) {

        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        String[] resUrl = splitVersionUrl(url);

        // The handler gets the original URL with its marker included, while the request below goes
        // to the stripped URL.
        responseHandler.setUrl(url);
        Logger.d("===request-url: " + resUrl[0] + " versionCode: " + resUrl[1]);
        responseHandler.setMethod("GET");
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);

        mHttpClient.get(resUrl[0], responseHandler);
    }

    /**
     * Same flow as getWithLog but on a SyncHttpClient, which the library runs on the calling
     * thread, so this call blocks until the response is handled.
     */
    public static void getSyncWithLog(String url, JsonTokenResponseHandler responseHandler) {
        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        String[] resUrl = splitVersionUrl(url);

        responseHandler.setUrl(url);
        Logger.d("===request-url: " + resUrl[0] + " versionCode: " + resUrl[1]);
        responseHandler.setMethod("GET");

        // The synchronous client keeps the library's default socket factory.
        SyncHttpClient syncHttpClient = createSyncClient(resUrl[1]);
        syncHttpClient.get(resUrl[0], responseHandler);
    }


    /**
     * Skips the URL prefix check and sets nothing on the handler, so whatever URL arrives is
     * passed straight to the client.
     */
    public static void getQuiet(String url, JsonTokenResponseHandler responseHandler) {
        // 判断网络
        if (!checkNetwork())
            return;

        String[] resUrl = splitVersionUrl(url);
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);
        mHttpClient.get(resUrl[0], responseHandler);
    }

    public static void getBinary(String url, BinaryTokenResponseHandler responseHandler) {
        // Logs before the network check, so a request dropped for lack of network still appears in
        // the log.
        Logger.d("===request-url: " + url);
        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        responseHandler.setUrl(url);
        responseHandler.setMethod("GET");
        String[] resUrl = splitVersionUrl(url);

        AsyncHttpClient mHttpClient = createClient(resUrl[1]);
        mHttpClient.get(resUrl[0], responseHandler);

    }

    /**
     * Binary counterpart of getQuiet: it has no prefix check and stores no URL or method on the
     * handler.
     */
    public static void getBinaryQuiet(String url, BinaryTokenResponseHandler baseBinaryResponse) {

        if (!checkNetwork())
            return;

        String[] resUrl = splitVersionUrl(url);
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);
        mHttpClient.get(resUrl[0], baseBinaryResponse);
    }


    /**
     * 发送表单post请求
     */
    public static void postForm(String url, RequestParams params, JsonTokenResponseHandler responseHandler) {
        Logger.d("===request-url: " + url);

        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        String[] resUrl = splitVersionUrl(url);
        // The method tag POST1 marks a form post, as opposed to POST2 for an entity post. The
        // handler also keeps the params.
        responseHandler.setMethod("POST1");
        responseHandler.setUrl(url);
        responseHandler.setParams(params);
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);
        mHttpClient.post(resUrl[0], params, responseHandler);

    }

    /**
     * 发送json请求
     *
     * @param context         上下文
     * @param url             链接
     * @param entity          请求数据
     * @param contentType     类别
     */
    public static void postEntity(Context context, String url, HttpEntity entity, String contentType, JsonTokenResponseHandler responseHandler) {

        // 判断网络
        if (!checkNetwork())
            return;

        // 判断url是否有效
        if (!url.startsWith("http") && !url.startsWith("https"))
            return;

        // The context, entity and content type are stored along with the URL, so the handler holds
        // every value that is sent.
        responseHandler.setMethod("POST2");
        responseHandler.setContext(context);
        responseHandler.setUrl(url);
        responseHandler.setEntity(entity);
        responseHandler.setContentType(contentType);
        String[] resUrl = splitVersionUrl(url);
        AsyncHttpClient mHttpClient = createClient(resUrl[1]);
        mHttpClient.post(context, resUrl[0], entity, contentType, responseHandler);

    }

    /**
     * 验证网络
     *
     * @return 是否有网络
     */
    public static boolean checkNetwork() {

        // Starts true and flips only when the network type name is null or empty, which is the
        // only test used for being offline.
        boolean isConnected = true;
        String type = NetworkUtils.getNetworkTypeName(MainApplication.getAppContext());
        if (TextUtils.isEmpty(type)) {
            isConnected = false;
            // The toast is shown here for every caller, so the request methods abort without a
            // message of their own.
            CommonUtils.showToastRes(R.string.tip_no_internet);

        }
        return isConnected;
    }

    /**
     * 解析url中的版本号
     *
     * @param url 原始链接地址和版本号'##'
     */
    public static String[] splitVersionUrl(String url) {
        // Both slots start empty, so a URL without a marker yields an empty version rather than
        // null.
        String[] resUrl = {"", ""};

        int begin = url.indexOf("##");
        if (begin == -1) {
            resUrl[0] = url;
        } else {
            int end = url.indexOf("##", begin + "##".length());
            String tempVersion = url.substring(begin, end + "##".length());
            resUrl[0] = url.replace(tempVersion, "");
            String versionCode = tempVersion.replaceAll("##", "");
            if (!TextUtils.isEmpty(versionCode))
                Logger.d("================versionCode: " + versionCode);
            resUrl[1] = versionCode;
        }
        return resUrl;
    }

    /**
     * 创建带版本号请求头的AsyncHttpClient
     */
    public static AsyncHttpClient createClient(String versionCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Allows five minutes for the response but only five seconds to connect. The version
        // header is added even when it is empty.
        client.setTimeout(5 * 60 * 1000);
        client.setConnectTimeout(5 * 1000);
        client.addHeader(VERSION_HEADER, versionCode);
        // Uses httpclient's default socket factory rather than either custom factory in this
        // package.
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        return client;
    }

    /**
     * Uses the same timeouts and version header as createClient.
     */
    public static SyncHttpClient createSyncClient(String versionCode) {
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(5 * 60 * 1000);
        client.setConnectTimeout(5 * 1000);
        client.addHeader(VERSION_HEADER, versionCode);
        return client;
    }

    /**
     * 创建不带版本号请求头的AsyncHttpClient
     */
    public static AsyncHttpClient createDefaultClient() {
        // For requests without a version: no api-version header, and a 50-second response timeout
        // instead of five minutes.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(50 * 1000);
        client.setConnectTimeout(5 * 1000);
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        return client;
    }

}
