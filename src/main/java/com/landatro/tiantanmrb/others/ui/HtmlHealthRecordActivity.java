/*
 * Shows a web page from the intent's "url" extra in a WebView. Every link the page follows opens a
 * new instance of this same screen, tagged with an "event" extra that names the page kind.
 * Instances coordinate through the default EventBus: when a link opens, the current instance posts
 * string keys. Any registered instance whose eventName equals a posted key finishes itself, and so
 * does any instance whose addCount is above zero when "addCount" is posted. Page scripts reach
 * native code through a bridge named "jsObject", which can set the title or close the screen.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HtmlHealthRecordActivity extends BaseActivity {


    private TitleBarView titleBar;
    private WebView webView;
    private ProgressBar pageProgressBar;
    /**
     * Address loaded by setupWebView and loaded again on each resume; it comes from the "url"
     * extra, so an intent without that extra leaves it null.
     */
    private String url;
    /**
     * Page kind this instance answers to in closeOnEvent. It is null when the intent had no
     * "event" extra, and then only the "addCount" event can close the instance.
     */
    private String eventName;
    /**
     * Substrings looked for in a followed link's URL. They pick the new page's event name and
     * decide which open pages to close. Matching is case-sensitive, so the mixed-case keys must
     * match the page URLs exactly.
     */
    private String indexKey = "health_index";
    private String bloodSugarAddKey = "health_Blood_sugar_add";
    private String bloodPressureAddKey = "health_record_blood_pressure_add";
    private String bloodSugarManageKey = "health_Blood_sugar_manage";
    private String bloodPressureRecordKey = "health_blood_pressure_record";
    private String bloodSugarRecordKey = "health_blood_sugar_record";
    private String bloodPressureManageKey = "health_Blood_pressure_manage";
    /**
     * Set once the first load has been issued; it gates the reload in onResume.
     */
    private boolean urlLoaded = false;
    /**
     * How many index pages were opened in a chain before this one. A value above zero marks this
     * instance to close when another index link is followed.
     */
    private int addCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();
        super.onCreate(savedInstanceState);
        // setupWebView and bindBackButton use titleBar and webView, which only initViews2 assigns, so
        // they must stay after super.onCreate.
        setupWebView();
        bindBackButton();
        // Guarded because EventBus rejects a second register call for the same subscriber with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the page whenever the screen returns to the front, so data changed on a child
        // page shows up. Since setupWebView already sets urlLoaded in onCreate, this also runs on the
        // first resume.
        if (webView != null && urlLoaded) {
            webView.loadUrl(url);
        }
    }

    // 收到与本页面对应的事件时关闭本页面
    @Subscribe
    public void closeOnEvent(String event) {
        // Runs on the posting thread, which for the posts in shouldOverrideUrlLoading is the UI
        // thread, so the clicking instance can close itself during the same click. Example: an
        // index page started with addCount 1 finishes on "addCount", while one started with 0
        // ignores it.
        if (!TextUtils.isEmpty(event)) {
            if (event.equals(eventName)) {
                finish();
            } else if (event.equals("addCount") && addCount > 0) {
                finish();
            }
        }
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

    /**
     * Reads the intent extras, configures the WebView and its two clients, then starts the load.
     * The bridge is attached before loadUrl so the first page's scripts can already call it.
     */
    private void setupWebView() {
        Intent intent = getIntent();
        eventName = intent.getStringExtra("event");
        url = intent.getStringExtra("url");
        addCount = intent.getIntExtra("addCount", 0);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBtnLeft(R.mipmap.nav_back);
        WebSettings webSetting = webView.getSettings();
        // 开启js
        webSetting.setJavaScriptEnabled(true);
        // 支持缩放
        webSetting.setSupportZoom(true);
        // 使用内置的缩放控件
        webSetting.setBuiltInZoomControls(true);
        // Wide viewport together with an initial scale of 1 lets the WebView zoom out to show the
        // page's full layout width.
        webSetting.setUseWideViewPort(true);
        // 隐藏原生的缩放控件
        webSetting.setDisplayZoomControls(false);
        //自适应屏幕
        webView.setInitialScale(1);

        webView.setWebChromeClient(new WebChromeClient() {
            //用于监听当前加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden only at exactly 100, so every intermediate callback makes the bar visible
                // again.
                if (newProgress == 100) {
                    pageProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    pageProgressBar.setVisibility(View.VISIBLE);
                }
                pageProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.d("=========webChromeClient.onReceivedTitle:（default方式：）" + title, new Object[0]);
                // The page's own title replaces the title bar text; the bridge's setTitle can
                // replace it again later.
                titleBar.setTitleText(title);

            }

        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding, so such a page
                // does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            // 每个链接都在新的页面中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WebView never navigates in place: a new instance of this screen gets the
                // URL, and returning true stops the current one from loading it. The event extra
                // comes from the first key found in this order, with the index key tested last. An
                // index link carries addCount instead, and a URL matching no key gets neither
                // extra.
                Intent intent =
                        new Intent(HtmlHealthRecordActivity.this,
                                HtmlHealthRecordActivity.class);
                if (url.contains(bloodSugarAddKey)) {
                    intent.putExtra("event", bloodSugarAddKey);
                } else if (url.contains(bloodPressureAddKey)) {
                    intent.putExtra("event", bloodPressureAddKey);
                } else if (url.contains(bloodSugarManageKey)) {
                    intent.putExtra("event", bloodSugarManageKey);
                } else if (url.contains(bloodSugarRecordKey)) {
                    intent.putExtra("event", bloodSugarRecordKey);
                } else if (url.contains(bloodPressureRecordKey)) {
                    intent.putExtra("event", bloodPressureRecordKey);
                } else if (url.contains(bloodPressureManageKey)) {
                    intent.putExtra("event", bloodPressureManageKey);
                } else if (url.contains(indexKey)) {
                    // Posted before incrementing, so every open instance whose addCount is above
                    // zero closes, including this one. Example: from a page with addCount 0 the
                    // post closes nothing and the new page gets 1; following an index link from
                    // that page closes it and the next page gets 2.
                    EventBus.getDefault().post("addCount");
                    addCount = addCount + 1;
                    intent.putExtra("addCount", addCount);
                }
                intent.putExtra("url", url);
                startActivity(intent);
                // 通知已打开的相关页面关闭
                if (url.contains(indexKey)) {
                    EventBus.getDefault().post(indexKey);
                    EventBus.getDefault().post(bloodSugarAddKey);
                    EventBus.getDefault().post(bloodPressureAddKey);
                    EventBus.getDefault().post(bloodPressureManageKey);
                } else if (url.contains(bloodSugarRecordKey)) {
                    EventBus.getDefault().post(bloodSugarRecordKey);
                    EventBus.getDefault().post(bloodSugarManageKey);
                } else if (url.contains(bloodPressureRecordKey)) {
                    EventBus.getDefault().post(bloodPressureRecordKey);
                    EventBus.getDefault().post(bloodPressureManageKey);
                }
                return true;
            }
        });

        webView.addJavascriptInterface(new JavaScriptBridge(), "jsObject");
        webView.loadUrl(url);
        urlLoaded = true;

        // The network check runs after the load has been issued, so with no connection the toast
        // only explains the failure and does not stop the load.
        String networkType = NetworkUtils.getNetworkTypeName(this);
        if (TextUtils.isEmpty(networkType)) {
            CommonUtils.showToastRes(R.string.tip_no_internet);
        }
    }

    private void bindBackButton() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result code 4128 to whichever screen started this one for a result, then
                // closes.
                setResult(4128);
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on closeOnEvent no longer receives posts, so a destroyed instance is never
        // asked to finish again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Methods marked JavascriptInterface are called by page scripts on a WebView background
     * thread, not the UI thread.
     */
    public class JavaScriptBridge {
        @JavascriptInterface
        public void getMessage(String msg) {
            JSONObject jsonObject = JSON.parseObject(msg);
            int i = 0;
            // tool_back is read only when the raw text contains it, so a message without it falls
            // to the default branch and does nothing. Values 1 and 2 behave the same: post an
            // EventMessage of type 4, finish this screen and ask AppActivityManager to finish
            // instances of this class.
            if (msg.contains("tool_back")) {
                i = (int) jsonObject.get("tool_back");
            }

            switch (i) {
                case 1:

                    EventMessage eventBusMessage = new EventMessage();
                    eventBusMessage.setType(4);
                    EventBus.getDefault().post(eventBusMessage);
                    finish();//返回前一个Activity
                    AppActivityManager.getInstance().finishActivity(HtmlHealthRecordActivity.class);
                    break;
                case 2:
                    EventMessage eventBusMessage2 = new EventMessage();
                    eventBusMessage2.setType(4);
                    EventBus.getDefault().post(eventBusMessage2);
                    finish();
                    AppActivityManager.getInstance().finishActivity(HtmlHealthRecordActivity.class);
                    break;
                default:

                    break;
            }
        }

        @JavascriptInterface
        public void setTitle(String title) {
            //替换字符串中的 head
            final String titlestr = title.replace("<head>", "").replace(
                    "</head>",
                    "");
            // Views may only be touched on the UI thread, so the title update is posted there,
            // while the log line runs at once on the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitleText(titlestr);
                }
            });
            Logger.d("JavaScriptInterface.setTitle():" + titlestr, new Object[0]);
        }

    }
}
