/*
 * Handles binary HTTP responses and, when the server answers with status 441, fetches a fresh
 * token, saves it to shared preferences, writes it into the stored url and replays the request.
 * The caller sets url and method before sending. The token request reuses this same handler, so
 * the tokenRefreshing flag tells onSuccess whether the bytes are the token reply or business data
 * for handleData. retryCount prevents a second refresh on the same instance.
 */
package com.landatro.tiantanmrb.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.launcher.vo.TokenInfo;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * 二进制响应处理类.
 * 请求返回 441 时重新获取 token, 保存后以新 token 替换 url 中的 token 并重新发起 GET 请求.
 */
public class BinaryTokenResponseHandler extends BinaryHttpResponseHandler {

    public static final String POST1_METHOD = "POST1";
    public static final String POST2_METHOD = "POST2";
    public static final String GET_METHOD = "GET";
    /**
     * The no-argument constructor passes these to the base class as the content types it accepts.
     */
    private static String[] ALLOWED_CONTENT_TYPES = new String[]{
            "application/octet-stream", "application/octet-stream;charset=UTF-8", "image/jpeg", "image/png", "image/gif",
    };

    private static int TOKEN_EXPIRED_STATUS = 441;

    /** 请求 */
    private String url;
    private RequestParams params;
    private HttpEntity entity;
    private String contentType;
    private String method;//可取值：GET, POST1, POST2

    private Context context;
    /** token 请求失败只尝试一次*/
    private int retryCount = 0;

    /**
     * Set just before the token request and cleared when its reply arrives; while it is set, a
     * further 441 does not start another refresh.
     */
    private boolean tokenRefreshing = false;

    public BinaryTokenResponseHandler(String[] allowedContentTypes) {
        super(allowedContentTypes);
    }
    public BinaryTokenResponseHandler() {
        this(ALLOWED_CONTENT_TYPES);
    }

    /**
     * 子类实现此成功处理方法.
     *
     * @param content
     */
    public void handleData(byte[] content) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        Logger.d("==========onSuccess.statusCode: " + statusCode);

        if (tokenRefreshing) { // token 刷新回调
            tokenRefreshing = false;
            // Here the body is the token endpoint's JSON, parsed directly into TokenInfo.
            String tokenJson = new String(binaryData);
            TokenInfo tokenVo = JSON.parseObject(tokenJson, TokenInfo.class);
            saveToken(tokenVo.getToken());

            String newUrl = replaceToken(url, tokenVo.getToken());
            // 日志中不输出 token
            int tokenIndex = newUrl.indexOf("token=");
            Logger.d("===重新获取token令牌后的：newUrl: ==="
                    + (tokenIndex == -1 ? newUrl : newUrl.substring(0, tokenIndex + "token=".length()) + "***"));

            // 重新发起原始请求
            if (GET_METHOD.equals(method)) {
                // Passing this handler again means a further 441 on the replayed GET finds
                // retryCount at 1 and shows the toast instead of looping.
                HttpHelper.getBinary(newUrl, this);
            } else {
                handleData(binaryData);
            }
        } else { // 业务回调
            handleData(binaryData);
        }
    }

    /**
     * 处理请求错误的方法
     * @param statusCode 状态码
     * @param headers    请求头
     * @param binaryData 响应体内容
     * @param error      错误信息
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        Logger.d("==========onFailure.statusCode: " + statusCode);
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Logger.d("==" + headers[i].getName() + " : " + headers[i].getValue());
            }
        }

        // Failures with any other status are only logged.
        if (statusCode == TOKEN_EXPIRED_STATUS) {
            if (retryCount != 1 && !tokenRefreshing) { // 保证token失效只会获取一次
                retryCount++;
                // The flag must be set before the request so that its reply is routed to the token
                // branch of onSuccess.
                tokenRefreshing = true;
                HttpHelper.getBinaryQuiet(ApiUrls.buildGetUrl("/app/token", new String[0], new String[0]), this);// 获取token令牌
            } else { // token 第二次获取失败
                CommonUtils.showToast("服务器异常");
            }
        }
    }

    /**
     * Takes the text between "token=" and the next "&" or the url end, e.g. "abc" in
     * "?token=abc&id=7", and String.replace swaps every occurrence of that text for newToken.
     */
    private String replaceToken(String url, String newToken) {
        int beginIndex = (url.indexOf("token=") + "token=".length()) ; // token值的开始位置
        int overIndex = url.indexOf("&", beginIndex); // token值的结束位置
        if (overIndex == -1) {
            overIndex = url.length();
        }

        String value = url.substring(beginIndex, overIndex);
        String newUrl = url.replace(value, newToken);
        return newUrl;

    }

    /**
     * Stores the raw token string under the key "TOKEN" using the application context, not the
     * handler's own context field.
     */
    private void saveToken(String jsonVo) {
        SharedPreferencesUtils.putString(MainApplication.getAppContext(), "TOKEN", jsonVo);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }


    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
