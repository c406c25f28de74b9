/*
 * Parses JSON responses into BaseEntry and dispatches on errCode: 0 goes to onEntry, most other
 * codes show a toast, code 58 posts an event, and code 3 triggers one token refresh followed by a
 * replay of the original request. The caller must set url and method beforehand, and for POST
 * replays also params, or context, entity and contentType, because the replay rebuilds the call
 * from those fields. The token request reuses this handler, so tokenRefreshing routes its reply to
 * the token branch, and retryCount allows one refresh per instance.
 */
package com.landatro.tiantanmrb.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.launcher.vo.TokenInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

public class JsonTokenResponseHandler extends BaseJsonHttpResponseHandler<BaseEntry> {

    /**
     * These method values select how the stored request is replayed: GET uses the url alone, POST1
     * posts params as a form, and POST2 posts entity with contentType.
     */
    public static final String POST1_METHOD = "POST1";
    public static final String POST2_METHOD = "POST2";
    public static final String GET_METHOD = "GET";

    /** 请求 */
    private String url;
    private RequestParams params;
    private HttpEntity entity;
    private String contentType;
    private String method;//可取值：GET, POST1, POST2

    private Context context;
    /** token 请求失败只尝试一次*/
    private int retryCount = 0;
    private String versionCode = "";

    /**
     * True only between sending the token request and handling its errCode 0 reply.
     */
    private boolean tokenRefreshing = false;

    public JsonTokenResponseHandler() {
        super();
    }
    public JsonTokenResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * 子类实现此成功处理方法.
     *
     * @param entry
     */
    public void onEntry(BaseEntry entry) {
    }

    @Override
    protected BaseEntry parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // The same parse runs for success and failure bodies, which gives onFailure its
        // errorResponse.
        return JSON.parseObject(rawJsonData, BaseEntry.class);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
        // token 刷新回调的数据中含有 token, 不输出到日志
        Logger.d("onSuccess:" + "<errCode>" + response.getErrCode() + "<errMsg>" + response.getErrMsg() + "<data>"
                + (tokenRefreshing ? "***" : response.getData()));
        // Every non-zero errCode is logged with the request url before the switch chooses the
        // reaction shown to the user.
        if (response.getErrCode() != 0) {
            Logger.d(response.getErrCode() + " 接口请求错误: " + url);
        }
        switch (response.getErrCode()) {

            // Because the replay reuses this handler with retryCount at 1, a second errCode 3, or
            // one returned by the token request itself, ends in the toast below.
            case 3:
                // 重新获取token后再执行一次请求
                if (retryCount != 1 && !tokenRefreshing) {
                    retryCount++;
                    tokenRefreshing = true;
                    // Issued quietly with this handler as the callback, so the token reply
                    // re-enters onSuccess with tokenRefreshing true.
                    HttpHelper.getQuiet(ApiUrls.buildGetUrl("/app/token", new String[0], new String[0]), this);// 获取token令牌
                } else { // token 第二次获取失败
                    Logger.e("=========================Token值的二次获取失败，请检查服务器===============================");
                    CommonUtils.showToast("请求数据失败，请重试(" + response.getErrCode() + ")");
                }
                break;
            case 0:
                if (tokenRefreshing) { // token 刷新回调
                    tokenRefreshing = false;
                    // In a token reply, data holds the TokenInfo JSON.
                    TokenInfo tokenVo = JSON.parseObject(response.getData(), TokenInfo.class);
                    saveToken(tokenVo.getToken());

                    String newUrl = replaceToken(url, tokenVo.getToken());
                    // 日志中不输出 token
                    int tokenIndex = newUrl.indexOf("token=");
                    Logger.d("===重新获取token令牌后的：newUrl: ==="
                            + (tokenIndex == -1 ? newUrl : newUrl.substring(0, tokenIndex + "token=".length()) + "***"));

                    // 重新发起原始请求
                    if (GET_METHOD.equals(method)) {
                        // Exactly one of these three checks matches a known method; for any other
                        // method value no replay happens.
                        HttpHelper.getWithLog(newUrl, this);
                    }
                    if (POST1_METHOD.equals(method)) {
                        HttpHelper.postForm(newUrl, params, this);
                    }
                    if (POST2_METHOD.equals(method)) {
                        // POST2 needs the context stored through setContext, together with entity
                        // and contentType.
                        HttpHelper.postEntity(context, newUrl, entity, contentType, this);
                    }
                } else { // 业务回调
                    // Only this branch hands data to the subclass; every other errCode is handled
                    // here.
                    onEntry(response);
                }
                break;

            case 998:
                CommonUtils.showToast("未知错误");
                break;
            // Codes 1, 2, 4, 6, 13, 33 and 47 share one generic retry message that shows the code.
            case 1:
            case 2:
            case 4:
            case 13:
            case 6:
            case 33:
            case 47:
                CommonUtils.showToast("请求数据失败，请重试(" + response.getErrCode() + ")");
                break;

            case 5:
                CommonUtils.showToast("短信发送失败，请重试");
                break;

            case 10:
                CommonUtils.showToast("手机号或密码错误");
                break;

            case 11:
                CommonUtils.showToast("该手机号已经注册");
                break;

            case 12:
                CommonUtils.showToast("用户名已注册");
                break;

            case 14:
                CommonUtils.showToast("就诊卡已绑定");
                break;

            case 15:
                CommonUtils.showToast("绑定失败。请检查您填写的信息；如果您是首次在本院就诊，请在次日进行绑定。");
                break;

            case 16:
                CommonUtils.showToast("无效就诊卡");
                break;

            case 18:
                CommonUtils.showToast("操作失败，请重试");
                break;

            case 19:
                CommonUtils.showToast("旧密码错误");
                break;

            case 20:
                CommonUtils.showToast("请填写正确的手机号码");
                break;


            case 22:
                CommonUtils.showToast("绑定信息有误，请核对后重试");
                break;
            case 23:
                CommonUtils.showToast("该病历不能被删除");
                break;

            case 24:
                CommonUtils.showToast("该手机号还未注册");
                break;

            // Codes 8 and 9, like 222 and 224 below, show the server's own errMsg text.
            case 8:
            case 9:
                CommonUtils.showToast(response.getErrMsg());
                break;

            case 25:
                CommonUtils.showToast("绑定失败。请检查您填写的信息；如果您是首次在本院就诊，请在次日进行绑定。");
                break;

            case 30:
                CommonUtils.showToast("绑定失败，请稍候重试");
                break;

            case 35:
                CommonUtils.showToast("身份证号码错误，请核对后重试");
                break;

            case 40:
                CommonUtils.showToast("注册失败，该手机已经被注册");
                break;

            case 44:
            case 45:
                CommonUtils.showToast("登录已失效，请重新登录");
                break;

            case 46:
                CommonUtils.showToast("该成员不可修改");
                break;

            case 53:
            case 54:
            case 55:
                CommonUtils.showToast("验证码错误");
                break;

            case 52:
                CommonUtils.showToast("操作失败，无法获取到成员信息，请重试");
                break;

            case 58:
                // Instead of a toast, code 58 posts an EventMessage of type 12 carrying errMsg on
                // the default EventBus, leaving the reaction to its subscribers.
                EventMessage eventMessage = new EventMessage();
                eventMessage.setType(12);
                eventMessage.setMsg(response.getErrMsg());// 携带返回的错误信息
                EventBus.getDefault().post(eventMessage);
                break;
            case 224:
            case 222:
                CommonUtils.showToast(response.getErrMsg());
                break;

            // 以下错误码不做提示
            case -1:
            case -2:
            case 17:
            case 21:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 34:
            case 39:
            case 43:
            case 56:
                break;

            // Any errCode not listed, e.g. 7, falls here and shows the generic system error with
            // the code.
            default:
                CommonUtils.showToast("系统错误(" + response.getErrCode() + ")");
                break;
        }
    }

    /**
     * Called for transport or HTTP-status failures rather than errCode values, and shows one fixed
     * message whatever the status.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
        Logger.e("=========================statusCode:" + statusCode);
        // A RuntimeException from showing the toast is logged rather than propagated out of the
        // callback.
        try {
            CommonUtils.showToast( "服务器异常");
        } catch (RuntimeException e2) {
            Logger.e(e2.getMessage());
        }
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    private void saveToken(String jsonVo) {
        CacheUtils.saveToken(jsonVo);
    }

    private String replaceToken(String url, String newToken) {
        // Expects url to contain "token="; the value ends at the next "&" or the url end, e.g.
        // "?token=abc&id=7" gives "abc". The new token takes that value's place, also when it is empty.
        int beginIndex = (url.indexOf("token=") + "token=".length()) ; // token值的开始位置
        int overIndex = url.indexOf("&", beginIndex); // token值的结束位置
        if (overIndex == -1) {
            overIndex = url.length();
        }

        // Splicing by index leaves any other copy of the old value elsewhere in the url untouched.
        String newUrl = url.substring(0, beginIndex) + newToken + url.substring(overIndex);
        return newUrl;

    }

    public Context getContext() {
        return context;
    }

    /**
     * Needed only for POST2 replays, where it is passed to postEntity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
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
}
