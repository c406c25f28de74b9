/*
 * Holds the WeChat open-platform API that sharing and payment share. createWxApi creates it,
 * registers the app id and stores it in the static api field. sendPayRequest copies the server's
 * payment JSON into a PayReq and sends it through that stored field, so createWxApi must have run
 * first.
 */
package com.landatro.tiantanmrb.util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台：分享和支付共用的 IWXAPI
 */
public class WeChatPay {

    /**
     * 微信开放平台的 AppID（与 ConversationActivity 支付请求中的 wechatAppId 相同）
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 最近一次 createWxApi 创建并注册的接口
     */
    public static IWXAPI api;

    /**
     * 创建接口并把应用注册到微信
     */
    public static IWXAPI createWxApi(Context context) {
        // Each call replaces the stored api, so later pay requests go through the most recently
        // created instance.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 按服务端统一下单的结果发起微信支付（先由 createWxApi 创建 api）
     *
     * @param payJson   服务端返回的支付参数（appid、partnerid、prepayid、package、noncestr、timestamp、sign）
     * @param sourceTag 发起支付的页面，随请求带给微信并在回调中返回
     */
    public static void sendPayRequest(Activity activity, String payJson, String sourceTag) {
        // Each PayReq field is copied unchanged from its lowercase JSON key, so the values the
        // server signed reach WeChat as they are.
        JSONObject json = JSON.parseObject(payJson);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        // extData carries sourceTag, so the payment result can tell which page started the
        // payment.
        req.extData = sourceTag;
        // If createWxApi has not run yet, api is null here and this call throws
        // NullPointerException.
        api.sendReq(req);
    }
}
