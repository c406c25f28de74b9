/*
 * Lets the user recommend the app by sharing a link to a WeChat chat, the WeChat timeline or QQ.
 * onCreate sets the title and loads a share image URL stored in preferences into the banner. It
 * also binds the three buttons, and each one goes through onClick to shareToPlatform with a
 * platform key. shareToPlatform reads the share URL from preferences and checks that the target
 * app's package is installed. It then creates the WeChat or Tencent API object if needed and sends
 * the request. QQ results come back through onActivityResult, which hands them to the Tencent
 * object.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.util.TencentHelper;
import com.landatro.tiantanmrb.util.WeChatPay;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhuxing.frame.utils.AppUtils;
import com.zhuxing.frame.utils.ImageLoaderUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

/**
 * 推荐好友使用
 */

public class ShareAppActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivAppShare;
    private View tvShareWeChat;
    private View tvShareCircle;
    private View tvShareQQ;
    private String shareTitle;
    private TitleBarView titleBar;
    /**
     * Created on the first QQ share and reused after that. onActivityResult forwards results only
     * once it exists.
     */
    private Tencent tencent;
    /**
     * Set on the first WeChat chat or timeline share through WeChatPay.createWxApi, then reused.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();//设置状态栏
        super.onCreate(savedInstanceState);
        setupTitleAndImage();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_app;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        ivAppShare = (ImageView) findViewById(R.id.iv_appShare);
        tvShareWeChat = findViewById(R.id.tv_appShareWeChat);
        tvShareCircle = findViewById(R.id.tv_appShareCircle);
        tvShareQQ = findViewById(R.id.tv_appShareQQ);
    }

    private void setupTitleAndImage() {
        titleBar.setTitleText("推荐好友使用");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // With no stored image URL, the banner keeps its layout image. Otherwise the URL is passed
        // to ImageLoaderUtils together with R.mipmap.share_app_bg.
        String appSharePng = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), AppConstants.KEY_APP_SHARE_IMAGE, "");
        if (!TextUtils.isEmpty(appSharePng)) {
            ImageLoaderUtils.displayImage(this,appSharePng,R.mipmap.share_app_bg,ivAppShare);
        }

    }

    private void bindListeners() {
        tvShareWeChat.setOnClickListener(this);
        tvShareCircle.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        // The back button gets its own listener instead of going through the shared onClick
        // switch.
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These platform keys must match the case labels in shareToPlatform; an unmatched key
        // shares nothing.
        switch (v.getId()) {
            case R.id.tv_appShareWeChat://微信分享
                shareToPlatform("weChat");
                break;
            case R.id.tv_appShareCircle:
                shareToPlatform("weChatCircle");
                break;
            case R.id.tv_appShareQQ:
                shareToPlatform("QQ");
                break;
        }
    }

    /**
     * 分享给好友
     *
     * @param sharePlat 分享平台
     */
    private void shareToPlatform(String sharePlat) {

        // The share URL is not checked for emptiness, so an empty string is sent as the link when
        // none is stored.
        String shareUrl = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), AppConstants.KEY_APP_SHARE_URL, "");
        String shareTitle = getResources().getString(R.string.shareAppTitle);

        switch (sharePlat) {
            case "weChat":
                // Installation is checked by package name before any SDK call. When the app is
                // missing, only a toast is shown.
                boolean wxAppInstalled = AppUtils.isAppInstalled(this, "com.tencent.mm");
                if (wxAppInstalled) {
                    if (wxApi == null) {
                        wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                    }

                    // 初始化一个WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareTitle;
                    msg.description = getResources().getString(R.string.share_content);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                    // The bundled share_icon is compressed by ImageUtil.compressBitmap with the
                    // argument 300 to form the thumbnail sent with the link.
                    byte[] thumbData = ImageUtil.compressBitmap(bmp, 300);
                    msg.thumbData = thumbData;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The chat and timeline requests differ only in this transaction tag and in
                    // the scene set below.
                    req.transaction = "weixin";
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession; // 类型 ： 好友 0；朋友圈 1
                    WeChatPay.api.sendReq(req);
                } else {
                    CommonUtils.showToast("未检测到微信");
                }
                break;
            case "weChatCircle"://微信朋友圈
                boolean wxAppInstalled2 = AppUtils.isAppInstalled(this, "com.tencent.mm");
                if (wxAppInstalled2) {
                    if (wxApi == null) {
                        wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                    }
                    // 初始化一个WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;

                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareTitle;
                    msg.description = getResources().getString(R.string.share_content);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                    byte[] thumbData = ImageUtil.compressBitmap(bmp, 300);
                    msg.thumbData = thumbData;

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Same message as the chat share, sent with the "circle" tag and the timeline
                    // scene.
                    req.transaction = "circle";
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline; // 类型 ： 好友 0；朋友圈 1
                    WeChatPay.api.sendReq(req);
                } else {
                    CommonUtils.showToast("未检测到微信");
                }
                break;
            case "QQ":
                boolean qqAppInstalled = AppUtils.isAppInstalled(this, "com.tencent.mobileqq");
                if (qqAppInstalled) {
                    if (tencent == null) {
                        tencent = TencentHelper.createTencent();
                    }
                    final Bundle bundle = new Bundle();
                    // QQ uses the default link share type. Its image is a remote URL read from
                    // KEY_SHARE_ICON, not the bundled bitmap, and it may be empty.
                    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);

                    String shareIcon = (String) SharedPreferencesUtils.get(this, AppConstants.KEY_SHARE_ICON, "");
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareIcon);
                    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, getResources().getString(R.string.share_content));//摘要

                    //分享内容
                    tencent.shareToQQ(ShareAppActivity.this, bundle, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                            CommonUtils.showToast("Error:" + uiError.toString());
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                } else {
                    CommonUtils.showToast("未检测到QQ");
                }
                break;
        }
    }

    /**
     * QQ 分享的结果交给 Tencent，由它回调分享的监听
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives before any QQ share has started is ignored, because tencent is
        // still null.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
