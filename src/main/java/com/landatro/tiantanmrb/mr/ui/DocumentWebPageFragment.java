/*
 * Shows a document page for one DocIndex in a WebView, with a progress bar and an error view that
 * offers a retry. restoreState relies on the views that initView finds. It takes the DocIndex from
 * saved state or, failing that, from the fragment arguments, then sets up the WebView and builds
 * webUrl with ApiUrls.buildPrescriptionShareUrl. If webUrl is empty, it first fetches server
 * settings, stores them in shared preferences, rebuilds the URL and loads it. initFromBundle runs
 * a similar flow from a given bundle, with cache-first loading, and errorRetryListener reloads
 * whatever webUrl was last built.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.view.ErrorHintView;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;

public class DocumentWebPageFragment extends BaseFragment {
    WebView webView;
    ErrorHintView errorHintView;
    private WebSettings webSettings;
    /**
     * When true, the restoreState client leaves the WebView showing on main-frame errors. The
     * initFromBundle client ignores this flag.
     */
    private boolean updateNewPage;
    private ProgressBar progressBar;

    /**
     * Built from docIndex and shared by the first load and by every retry. It stays null until a
     * DocIndex is available.
     */
    private String webUrl;
    /**
     * Stays null until restored from saved state or read from a bundle. A restored value stops
     * restoreState from reading the arguments.
     */
    private DocIndex docIndex = null;

    public DocumentWebPageFragment() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the layout_* attributes of the root are not applied. rootView is
        // kept because initFromBundle looks its views up again from it.
        rootView = inflater.inflate(R.layout.fragment_document_html, null);
        return rootView;
    }

    @Override
    public void initView(View view) {
        // These fields must be set before restoreState or the retry listener run, since both use
        // them without null checks.
        webView = (WebView) view.findViewById(R.id.wv_h5);
        errorHintView = (ErrorHintView) view.findViewById(R.id.error_hint);
        progressBar = (ProgressBar) view.findViewById(R.id.pg_progressbar);
    }

    @Override
    protected void onRestoreViewState(Bundle savedInstanceState) {
        super.onRestoreViewState(savedInstanceState);
        // On first creation savedInstanceState is null, so docIndex stays null and restoreState
        // falls back to the arguments.
        if (savedInstanceState != null) {
            docIndex = (DocIndex) savedInstanceState.getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        // The key is written only when present, so a missing key restores as null and restoreState
        // falls back to the arguments.
        if (docIndex != null) {
            outState.putSerializable("docIndex", docIndex);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // When docIndex came from saved state the arguments are skipped, so updateNewPage keeps
        // its current value instead of the argument's.
        if (docIndex == null) {
            Bundle bundle = getArguments();
            docIndex = (DocIndex) bundle.getSerializable("docIndex");
            updateNewPage = bundle.getBoolean("updateNewPage", false);
        }

        // Initial scale is a percentage, so 25 starts the page at a quarter size, which suits the
        // wide viewport set below.
        webView.setInitialScale(25);
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and is shown again by onPageStarted when the next load
                // begins.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears any error view left by an earlier failure once a load finishes.
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main document replace the page. Failed images or scripts
                // are ignored, and so is every failure while updateNewPage is true.
                if (!updateNewPage && request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                    errorHintView.showLoadFailure(errorRetryListener);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled rather than continued.
                handler.cancel();
            }
        });

        // If docIndex is null, webUrl keeps its previous value, which is null on a first run.
        if (docIndex != null) {
            webUrl = ApiUrls.buildPrescriptionShareUrl(docIndex);
        }

        // An empty network type name counts as offline. A toast and the error view are shown, no
        // load is attempted, and the retry listener checks the network again.
        if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))) {
            CommonUtils.showToastRes(R.string.tip_no_internet);
            webView.setVisibility(View.GONE);
            errorHintView.showLoadFailure(errorRetryListener);
        } else {
            // An empty URL means the server settings must be fetched before a page can be built.
            if (!TextUtils.isEmpty(webUrl)) {
                webView.loadUrl(webUrl);
            } else {
                // The query is built from the parallel name and value arrays, so the two arrays
                // must have the same length and order.
                HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/system/get_url##1.0.0.0##", new String[]{"hospitalNo", "action", "pageVersion"},
                        new String[]{"400686320", "get_an_url", "1.0.0"}), new JsonTokenResponseHandler() {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {

                        String data = baseEntry.getData();
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Each field is stored under the same key it has in the response. A field
                        // missing from the response is stored as the null that getString returns.
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_SERVER_URL, jsonObject.getString(AppConstants.KEY_SERVER_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_FILE_SERVER_URL, jsonObject.getString(AppConstants.KEY_FILE_SERVER_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_HOST, jsonObject.getString(AppConstants.KEY_HOST));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_PORT, jsonObject.getString(AppConstants.KEY_PORT));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_PROTOCOL, jsonObject.getString(AppConstants.KEY_PROTOCOL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_CONTEXT_PATH, jsonObject.getString(AppConstants.KEY_CONTEXT_PATH));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_REPORT_URL, jsonObject.getString(AppConstants.KEY_REPORT_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_DOCUMENT_URL, jsonObject.getString(AppConstants.KEY_DOCUMENT_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_IMAGE_URL, jsonObject.getString(AppConstants.KEY_IMAGE_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_SHARE_URL, jsonObject.getString(AppConstants.KEY_SHARE_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_HELP_URL, jsonObject.getString(AppConstants.KEY_HELP_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_AGREEMENT_URL, jsonObject.getString(AppConstants.KEY_AGREEMENT_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_ABOUT_URL, jsonObject.getString(AppConstants.KEY_ABOUT_URL));
                        SharedPreferencesUtils.put(appContext, AppConstants.KEY_PAGE_CONFIG, jsonObject.getString(AppConstants.KEY_PAGE_CONFIG));

                        // The URL is rebuilt only after the preferences are written. If it is
                        // still empty, nothing loads and no error view appears.
                        if (docIndex != null) {
                            webUrl = ApiUrls.buildPrescriptionShareUrl(docIndex);
                        }

                        if (!TextUtils.isEmpty(webUrl)) {
                            webView.loadUrl(webUrl);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        // This path only calls super, so a failed settings request leaves the
                        // error view hidden, unlike the initFromBundle path.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }

    public boolean isUpdateNewPage() {
        return updateNewPage;
    }

    /**
     * The clients read the field each time an error arrives, so a change here affects later loads
     * as well.
     */
    public void setUpdateNewPage(boolean updateNewPage) {
        this.updateNewPage = updateNewPage;
    }


    /**
     * Shows the WebView, hides the error view, then checks the network again. When still offline
     * it reinstalls itself as the listener, so the user can retry repeatedly.
     */
    ErrorHintView.RetryListener errorRetryListener = new ErrorHintView.RetryListener() {
        @Override
        public void onRetry() {
            webView.setVisibility(View.VISIBLE);
            errorHintView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))) {
                webView.setVisibility(View.GONE);
                errorHintView.showLoadFailure(errorRetryListener);
            } else {
                // Reloads the last built webUrl without fetching the server settings again.
                webView.loadUrl(webUrl);
            }
        }
    };

    /**
     * Sets up the fragment again from an explicit bundle and overwrites docIndex and updateNewPage
     * unconditionally. It looks the views up from rootView, so createView must have run.
     * progressBar comes from initView. Unlike restoreState, it does not check the network before
     * loading.
     */
    public void initFromBundle(Bundle bundle) {
        webView = (WebView) rootView.findViewById(R.id.wv_h5);
        errorHintView = (ErrorHintView) rootView.findViewById(R.id.error_hint);
        docIndex = (DocIndex) bundle.getSerializable("docIndex");
        updateNewPage = bundle.getBoolean("updateNewPage", false);
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Single-column layout together with overview mode fits the page content to the screen
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);

        //不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);

        // A scale of 1 percent starts the page as far zoomed out as WebView allows, which overview
        // mode then fits to the width.
        webView.setInitialScale(1);

        webSettings.setDomStorageEnabled(true);
        //设置缓存大小，我们设置为5M
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        // getDir creates the directory if needed and prefixes its name with "app_", inside the
        // app's private storage.
        String appCacheDir = appContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);// 路径
        webSettings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        webSettings.setAppCacheEnabled(true);// 应用可以有缓存
        // A cached copy is used even when stale, and the network is used only for pages not in the
        // cache. onDestroy clears this cache.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This client overrides no onPageStarted, so the bar is shown here at progress 0
                // instead.
                if (newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.d("================onReceivedError");
                // Unlike the restoreState client, this one shows the error view for every
                // main-frame failure, whatever updateNewPage holds.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                    errorHintView.showLoadFailure(errorRetryListener);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webUrl = ApiUrls.buildPrescriptionShareUrl(docIndex);

        if (!TextUtils.isEmpty(webUrl)) {
            Logger.d("==============webUrl: " + webUrl);
            webView.loadUrl(webUrl);
        } else {
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/system/get_url##1.0.0.0##", new String[]{"hospitalNo", "action", "pageVersion"},
                    new String[]{"400686320", "get_an_url", "1.0.0"}), new JsonTokenResponseHandler() {
                @Override
                public void onEntry(BaseEntry baseEntry) {

                    String data = baseEntry.getData();
                    JSONObject jsonObject = JSON.parseObject(data);
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_SERVER_URL, jsonObject.getString(AppConstants.KEY_SERVER_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_FILE_SERVER_URL, jsonObject.getString(AppConstants.KEY_FILE_SERVER_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_HOST, jsonObject.getString(AppConstants.KEY_HOST));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_PORT, jsonObject.getString(AppConstants.KEY_PORT));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_PROTOCOL, jsonObject.getString(AppConstants.KEY_PROTOCOL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_CONTEXT_PATH, jsonObject.getString(AppConstants.KEY_CONTEXT_PATH));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_REPORT_URL, jsonObject.getString(AppConstants.KEY_REPORT_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_DOCUMENT_URL, jsonObject.getString(AppConstants.KEY_DOCUMENT_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_IMAGE_URL, jsonObject.getString(AppConstants.KEY_IMAGE_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_SHARE_URL, jsonObject.getString(AppConstants.KEY_SHARE_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_HELP_URL, jsonObject.getString(AppConstants.KEY_HELP_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_AGREEMENT_URL, jsonObject.getString(AppConstants.KEY_AGREEMENT_URL));
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_ABOUT_URL, jsonObject.getString(AppConstants.KEY_ABOUT_URL));
                    // The page config is stored as the raw object from get, not as a string as in
                    // restoreState.
                    SharedPreferencesUtils.put(appContext, AppConstants.KEY_PAGE_CONFIG, jsonObject.get(AppConstants.KEY_PAGE_CONFIG));

                    webUrl = ApiUrls.buildPrescriptionShareUrl(docIndex);

                    if (!TextUtils.isEmpty(webUrl)) {
                        webView.loadUrl(webUrl);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    // A failed settings request swaps the page for the error view, whose retry
                    // reloads the current webUrl.
                    webView.setVisibility(View.GONE);
                    errorHintView.showLoadFailure(errorRetryListener);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Passing true also removes cached files on disk, so the cache-first loading set up in
            // initFromBundle lasts only for this fragment's lifetime.
            webView.clearCache(true);
        }
    }

}
