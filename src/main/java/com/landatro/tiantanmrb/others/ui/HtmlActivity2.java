/*
 * Shows a web page with the title bar hidden and keeps a back address scraped from each loaded
 * page, so the back key can reopen that address instead of just closing. After each page finishes,
 * injected script sends the markup of the first element with class Title to JsBridge.getBackUrl,
 * which extracts a "?action" query and stores it, prefixed with the saved base URL, in backUrl.
 * onKeyDown then starts a fresh instance on backUrl and finishes this one, or just finishes when
 * backUrl is empty. Links load in place.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * web界面
 */
public class HtmlActivity2 extends BaseActivity {


    private TitleBarView titleBar;
    private WebView webView;
    private ProgressBar pageProgressBar;

    /**
     * Kept in a field because onKeyDown passes it on to the instance it starts.
     */
    private int urlType;
    /**
     * Empty means the back key just closes; getBackUrl is what writes it.
     */
    private String backUrl = "";
    /**
     * Read from SharedPreferences when the instance is constructed, defaulting to an empty string,
     * in which case backUrl is only the query part.
     */
    private String baseUrl = (String) SharedPreferencesUtils.get(MainApplication.appContext, AppConstants.KEY_BASE_URL, "");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();
        super.onCreate(savedInstanceState);
        setupWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.wv_h5);
        pageProgressBar = (ProgressBar) findViewById(R.id.pg_progressbar);
    }

    private void setupWebView() {
        Intent intent = getIntent();
        urlType = intent.getIntExtra("urlType", 1);
        String url = intent.getStringExtra("url");

        // The title bar is hidden for every urlType, so titles set on it below are not visible.
        titleBar.setVisibility(View.GONE);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // 支持缩放，默认为true。
        ws.setSupportZoom(true);
        // Android 提供了一些易用的机制来显示网页的缩放控制，并通过setBuiltInZoomControls(boolean)方法提供该功能的启用。
        ws.setBuiltInZoomControls(true);
        //控制页面窗口大小的问题
        ws.setUseWideViewPort(true);
        // 隐藏缩放控件
        ws.setDisplayZoomControls(false);
        webView.setInitialScale(1);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pageProgressBar.setVisibility(View.INVISIBLE);
                }
                pageProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // WebView网页标题
                super.onReceivedTitle(view, title);
                switch (urlType) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 4:
                        titleBar.setTitleText(title);
                        break;
                    default:
                        break;

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // The Title element's markup is wrapped in the same <head> markers that getBackUrl
                // strips; the call reaches Java only when window.jsObject exists, which the switch
                // below arranges only for urlType 12.
                view.loadUrl("javascript:window.jsObject.getBackUrl('<head>'+document.getElementsByClassName('Title')[0].innerHTML+'</head>');");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets every link navigate within this WebView, so each finished page
                // triggers the back-address scrape again.
                return false;
            }
        });

        switch (urlType) {

            case 12:
                // Registered before loadUrl since an injected object becomes visible to script
                // only from the next page load.
                webView.addJavascriptInterface(new JsBridge(), "jsObject");
                webView.loadUrl(url);
                break;
            case 11:
                webView.loadUrl(url);
                break;
            default:
                webView.loadUrl(url);
                break;
        }

        String networkType = NetworkUtils.getNetworkTypeName(this);
        if (TextUtils.isEmpty(networkType)) {
            CommonUtils.showToastRes(R.string.tip_no_internet);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only the key-down of Back is handled here; every other key event goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // With a back address, a new instance opens it under the same urlType, this one
            // finishes, and true consumes the key; without one the activity just finishes.
            if (!TextUtils.isEmpty(backUrl)) {
                Intent intent = new Intent(this, HtmlActivity2.class);
                intent.putExtra("urlType", urlType);
                intent.putExtra("url", backUrl);
                startActivity(intent);
                finish();
                b = true;
            } else {
                finish();
                b = false;
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
    public class JsBridge {

        @android.webkit.JavascriptInterface
        public void getMessage(String data) {
            int tool_back = 0;
            // tool_back is read only when the raw text contains the key; otherwise it stays 0 and
            // nothing happens.
            JSONObject jsonObject = JSON.parseObject(data);
            if (data.contains("tool_back")) {
                tool_back = (Integer)jsonObject.get("tool_back");
            }
            switch (tool_back) {
                case 1:
                case 2:
                    EventMessage eventBusMessage = new EventMessage();
                    eventBusMessage.setType(4);
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventBusMessage);
                    HtmlActivity2.this.finish();
                    AppActivityManager.getInstance().finishActivity(HtmlActivity2.class);
                    break;
                // Value 3 closes like 1 and 2 but posts no EventMessage.
                case 3:
                    HtmlActivity2.this.finish();
                    AppActivityManager.getInstance().finishActivity(HtmlActivity2.class);
                    break;
                default:
                    break;
            }
        }

        @android.webkit.JavascriptInterface
        public void setTitle(String html) {
            // Drops the marker tags, then updates the bar on the UI thread because bridge calls
            // arrive on a WebView background thread.
            final String titlestr = html.replace("<head>", "").replace("</head>", "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitleText(titlestr);
                }
            });
            Logger.d("JavaScriptInterface.setTitle():" + titlestr);
        }

        @android.webkit.JavascriptInterface
        public void getBackUrl(String html) {
            String str = html.replace("<head>", "").replace("</head>", "");
            // Finds the first "?action" and the run of non-quote characters after it. E.g. '<a
            // href="?action=list&amp;id=5">' matches '?action=list&amp;id=5', and backUrl becomes
            // baseUrl + '?action=list&id=5' once the HTML-escaped ampersands are restored.
            Pattern pattern = Pattern.compile("\\?action([^\"]*)*");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                String param = matcher.group(0);
                backUrl = baseUrl + param.replace("&amp;", "&");
            } else {
                // No match clears any earlier value, so the back key falls back to closing.
                backUrl = "";
            }
            Logger.d("JavaScriptInterface.getBackUrl(): " + backUrl);
        }
    }

}
