/*
 * Shows a single web page from the Intent's "url" extra in a WebView whose title bar always
 * mirrors the page title. Every link tap starts another instance of this activity with the tapped
 * address instead of navigating in place, so each page gets its own screen. The back button closes
 * the current screen and returns result code 4128 to its starter.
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

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.zhuxing.frame.utils.NetworkUtils;

/**
 * web界面
 */
public class HtmlActivity0 extends BaseActivity {

    /**
     * Assigned in initViews2; setupWebView and bindBackButton dereference them, so they must be
     * set before onCreate reaches those calls.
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
        String url = intent.getStringExtra("url");

        titleBar.setBtnLeft(R.mipmap.nav_back);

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
                // Hides the progress bar once a load reports 100, while setProgress still records
                // the final value.
                if (newProgress == 100) {
                    pageProgressBar.setVisibility(View.INVISIBLE);
                }
                pageProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // WebView网页标题
                super.onReceivedTitle(view, title);
                // Every reported title replaces the bar text, with no type-based filtering.
                titleBar.setTitleText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps this WebView on its current page; the tapped url goes to a
                // fresh HtmlActivity0, which repeats this for its own links.
                Intent intent = new Intent(HtmlActivity0.this, HtmlActivity0.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });

        webView.loadUrl(url);

        // Checked after loadUrl is issued: an empty network type name only triggers a
        // no-connection toast and does not cancel the load.
        String networkType = NetworkUtils.getNetworkTypeName(this);
        if (TextUtils.isEmpty(networkType)) {
            CommonUtils.showToastRes(R.string.tip_no_internet);
        }
    }

    private void bindBackButton() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4128 is the result code delivered to the starting activity before this one
                // closes.
                HtmlActivity0.this.setResult(4128);
                HtmlActivity0.this.finish();
            }
        });
    }

}
