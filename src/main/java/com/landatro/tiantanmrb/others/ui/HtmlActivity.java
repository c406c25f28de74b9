/*
 * Shows a web page in a WebView under a title bar, steered by the launching Intent's "urlType"
 * number plus "url", title and ShareRecord extras. setupWebView reads those extras once and uses
 * urlType to choose whether the bar is shown, which fixed or page-supplied title it carries,
 * whether JsBridge is exposed to page script and which address loads. Link taps open new instances
 * of this activity with the same urlType, except for urlType 3, which navigates in place. The back
 * button returns result code 4128 and finishes.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.others.vo.ShareRecord;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.NetworkUtils;

/**
 * web界面
 */
public class HtmlActivity extends BaseActivity {


    /**
     * The three views are looked up in initViews2; setupWebView and bindBackButton dereference
     * them, so initViews2 must have run before either is called.
     */
    private TitleBarView titleBar;
    private WebView webView;
    private ProgressBar pageProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();
        super.onCreate(savedInstanceState);
        setupWebView();
        bindBackButton();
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
        // Falls back to 1 when the extra is missing, which later selects the fixed help title and
        // a title handler that only logs.
        final int urlType = intent.getIntExtra("urlType", 1);
        String url = intent.getStringExtra("url");
        String home_service_title = intent.getStringExtra("home_service_title");
        // Read for every type but used only by urlType 3, where it supplies both the title and the
        // address; the "url" extra is ignored there.
        ShareRecord shareRecord = (ShareRecord) intent.getSerializableExtra("shareRecord");

        titleBar.setBtnLeft(R.mipmap.nav_back);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // 支持缩放，默认为true。
        ws.setSupportZoom(true);
        // Android 提供了一些易用的机制来显示网页的缩放控制，并通过 setBuiltInZoomControls(boolean)方法提供该功能的启用。
        ws.setBuiltInZoomControls(true);
        //控制页面窗口大小的问题
        ws.setUseWideViewPort(true);
        // 隐藏缩放控件
        ws.setDisplayZoomControls(false);
        webView.setInitialScale(1);

        // Only urlType 12 hides the title bar; any other value, including the default 1, keeps it
        // visible.
        switch (urlType) {
            case 12:
                titleBar.setVisibility(View.GONE);
                break;
            default:
                titleBar.setVisibility(View.VISIBLE);
                break;
        }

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
                // Types 4 and 9 to 14 copy the page's own title into the bar, replacing any fixed
                // title set below; types 1, 2, 3, 6 and 7 only log it, so their fixed titles stay;
                // any other type ignores it.
                switch (urlType) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:

                    case 13:
                    case 14:
                    case 4:
                        Logger.d("=========webChromeClient.onReceivedTitle:（default方式：）" + title);
                        titleBar.setTitleText(title);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        Logger.d("=========webChromeClient.onReceivedTitle:" + title);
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
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = false;

                // Returning false lets the WebView follow the link in place, which happens only
                // for urlType 3. Every other type opens a new HtmlActivity with the same urlType
                // and the tapped url and returns true, so this WebView keeps its page; the child
                // gets no title extra, so for urlType 9 it starts with the fallback title.
                switch (urlType) {
                    case 3:
                        b = false;
                        break;
                    default:
                        Intent intent = new Intent(HtmlActivity.this, HtmlActivity.class);
                        intent.putExtra("urlType", urlType);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        b = true;
                        break;
                }

                return b;
            }
        });

        switch (urlType) {

            case 12:
                webView.loadUrl(url);
                break;
            case 11:
                // The bridge is added before loadUrl because WebView exposes an injected object to
                // script only from the next page load; pages of types 9 and 11 reach it as
                // window.jsObject.
                webView.addJavascriptInterface(new JsBridge(), "jsObject");
                webView.loadUrl(url);
                break;

            case 14:
                webView.loadUrl(url);
                break;
            case 13:
                webView.loadUrl(url);
                break;
            case 9:
                webView.addJavascriptInterface(new JsBridge(), "jsObject");
                // A missing or empty title extra is replaced with a fixed default, shown until the
                // page reports its own title.
                if (TextUtils.isEmpty(home_service_title)) {
                    home_service_title = "服务";
                }
                titleBar.setTitleText(home_service_title);
                webView.loadUrl(url);
                break;
            case 10:
                webView.loadUrl(url);
                break;
            case 1:
                titleBar.setTitleText("使用帮助");
                webView.loadUrl(url);
                break;
            case 7:
                titleBar.setTitleText("处方");
                webView.loadUrl(url);
                break;
            case 6:
                titleBar.setTitleText("消息");
                webView.loadUrl(url);
                break;
            case 2:
                titleBar.setTitleText("服务条款");
                webView.loadUrl(url);
                break;
            case 3:
                // Loads the ShareRecord's share URL under its report type as title; when no
                // ShareRecord was passed nothing is loaded and the WebView stays empty.
                if (shareRecord != null) {
                    titleBar.setTitleText(shareRecord.getReport_type());
                    String url1 = shareRecord.getShare_url();
                    Logger.d("webView_url:" + url1);
                    webView.loadUrl(url1);
                }
                break;
            default:
                webView.loadUrl(url);
                break;
        }

        // Runs after loadUrl has been issued, so an empty network type name only adds a
        // no-connection toast and does not stop the load.
        String networkType = NetworkUtils.getNetworkTypeName(this);
        if (TextUtils.isEmpty(networkType)) {
            CommonUtils.showToastRes(R.string.tip_no_internet);
        }
    }

    private void bindBackButton() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.this.setResult(4128);
                HtmlActivity.this.finish();
            }
        });

    }

    /**
     * Methods marked JavascriptInterface are called by page script on a WebView background thread,
     * which is why setTitle posts its view update to the UI thread.
     */
    public class JsBridge {
        /**
         * Android H5 交互
         */
        @android.webkit.JavascriptInterface
        public void getMessage(String data) {
            int tool_back = 0;
            JSONObject jsonObject = JSON.parseObject(data);
            // The raw text is searched for the key before reading it, so messages without it keep
            // tool_back at 0 and fall to the default branch, doing nothing.
            if (data.contains("tool_back")) {
                tool_back = (Integer) jsonObject.get("tool_back");
            }
            switch (tool_back) {
                // Values 1 and 2 both post an EventMessage of type 4 on the default EventBus,
                // finish this instance, then pass this class to AppActivityManager.finishActivity.
                case 1:
                case 2:
                    EventMessage eventBusMessage = new EventMessage();
                    eventBusMessage.setType(4);
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventBusMessage);
                    HtmlActivity.this.finish();
                    AppActivityManager.getInstance().finishActivity(HtmlActivity.class);
                    break;
                default:
                    break;
            }
        }

        @android.webkit.JavascriptInterface
        public void setTitle(String html) {
            // Strips the marker tags around the text, e.g. "<head>Report</head>" becomes "Report";
            // every occurrence is removed, not just the outer pair.
            final String titlestr = html.replace("<head>", "").replace("</head>", "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitleText(titlestr);
                }
            });
            Logger.d("JavaScriptInterface.setTitle():" + titlestr);
        }
    }

}
