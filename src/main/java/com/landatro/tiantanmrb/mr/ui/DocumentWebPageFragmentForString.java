/*
 * Shows one report as HTML inside a WebView. The page comes from the server as a string, looked up
 * by hospital number and report number. Its <head> gets viewport meta tags and a styling script
 * before loadDataWithBaseURL shows it. restoreState and reloadFromBundle each set up the WebView,
 * install progress and error clients, check connectivity and send the same request;
 * reloadFromBundle also takes a new docIndex from a bundle and turns on caching. The rewritten
 * page is kept in htmlContent so the shared retry listener can show it again without a new
 * request.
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

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.ErrorHintView;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

public class DocumentWebPageFragmentForString extends BaseFragment {
    /**
     * Identifies the report to fetch through getHospitalNo and getReportNo. It is filled from
     * saved state, fragment arguments or a bundle, and it must be set before either request is
     * built, because both read it without a null check.
     */
    private DocIndex docIndex=null;
    ErrorHintView errorHintView;
    private ProgressBar progressBar;
    WebView webView;
    /**
     * Read on each load error by the client that restoreState installs. When true, that client
     * leaves the current view alone instead of showing the failure hint; the client from
     * reloadFromBundle ignores it.
     */
    private boolean updateNewPage;
    private WebSettings webSettings;

    /**
     * Replaces the page's "<head>" tag. The viewport lets the page open at 0.6 scale and zoom up
     * to 3.0, and format-detection stops phone numbers from being turned into links.
     */
    private String metaHead = "<head>\n" +
            "        <meta charset=\"utf-8\">\n" +
            "            <meta name=\"viewport\" content=\"width=device-width, initial-scale=0.6, maximum-scale=3.0\" />\n" +
            "            <meta name=\"format-detection\" content=\"telephone=no\" />\n" +
            "            <meta content=\"yes\" name=\"apple-mobile-web-app-capable\" />\n" +
            "            <meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\" />";

    /**
     * Holds the last rewritten page from onEntry. It stays null until a non-empty response
     * arrives, and the retry listener uses that null to decide whether to request again.
     */
    private String htmlContent;
    /**
     * Starts with its own "<head>", so the second replace in onEntry also matches the "<head>"
     * that metaHead just inserted. On user agents that contain a mobile name, the script runs on
     * load: it makes the body white, sets span text to 0.4rem, makes tables 90% wide with a white
     * border, and sets the element with id 'font' to 1.5rem.
     */
    private String headScript = "<head>\n" +
            "<script type=\"text/javascript\">" +
            "    window.onload = function(){\n" +
            "        function IsPC() {\n" +
            "            var userAgentInfo = navigator.userAgent;\n" +
            "            var Agents = [\"Android\", \"iPhone\",\n" +
            "                          \"SymbianOS\", \"Windows Phone\",\n" +
            "                          \"iPad\", \"iPod\"];\n" +
            "                          var flag = true;\n" +
            "                          for (var v = 0; v < Agents.length; v++) {\n" +
            "                              if (userAgentInfo.indexOf(Agents[v]) > 0) {\n" +
            "                                  flag = false;\n" +
            "                                  break;\n" +
            "                              }\n" +
            "                          }\n" +
            "                          return flag;\n" +
            "        }\n" +
            "        if(!IsPC()){\n" +
            "            document.getElementsByTagName(\"body\")[0].style.cssText='background:#fff;';\n" +
            "            var Hspan = document.getElementsByTagName(\"span\");\n" +
            "            for(var i=0;i<Hspan.length;i++){\n" +
            "                Hspan[i].style.fontSize='0.4rem';\n" +
            "                /*Hspan[i].style.fontFamily='normal';*/\n" +
            "            }\n" +
            "            var Htable = document.getElementsByTagName(\"table\");\n" +
            "            for(var i=0;i<Htable.length;i++){\n" +
            "                Htable[i].style.cssText='width:90%;border:1px solid #fff;';\n" +
            "\n" +
            "            }\n" +
            "            document.getElementById('font').style.cssText='font-size:1.5rem;'\n" +
            "        }\n" +
            "    }\n" +
            "</script>";
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root element's layout params are not
        // resolved against the container. The result is stored in rootView, which reloadFromBundle
        // later searches for its views.
        rootView = inflater.inflate(R.layout.fragment_document_html, null);
        return rootView;
    }

    @Override
    public void initView(View view) {
        webView=(WebView)view.findViewById(R.id.wv_h5);
        errorHintView=(ErrorHintView)view.findViewById(R.id.error_hint);
        progressBar = (ProgressBar)view.findViewById(R.id.pg_progressbar);
    }

    @Override
    protected void onRestoreViewState(Bundle savedInstanceState) {
        super.onRestoreViewState(savedInstanceState);
        if(savedInstanceState !=null){
            // Once docIndex is set here, restoreState does not read it from the arguments.
            docIndex = (DocIndex)savedInstanceState.getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        if(docIndex!=null){
            outState.putSerializable("docIndex",docIndex);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Fragment arguments are read only when nothing was restored. In that case the arguments
        // must contain "docIndex", or the request below fails on a null docIndex.
        if(docIndex==null){
            final Bundle bundle= getArguments();
            docIndex = (DocIndex)bundle.getSerializable("docIndex");
            updateNewPage = bundle.getBoolean("updateNewPage",false);
        }

        // Opens the page at 25 percent zoom; the viewport meta in metaHead can also affect the
        // scale.
        webView.setInitialScale(25);
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");//设置此行代码解决页面乱码的现象
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if(newProgress==100){
                    // The bar is hidden rather than removed, so onPageStarted can show it again
                    // for the next load.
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
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are ignored while updateNewPage is true, so the page already shown stays
                // visible.
                if(!updateNewPage){
                    webView.setVisibility(View.GONE);
                    errorHintView.showLoadFailure(errorRetryListener);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any resource whose certificate fails, so the page shows
                // without it.
                handler.cancel();
            }
        });



        // An empty or null network type name counts as offline. The toast and failure hint appear
        // without any request being sent.
        if(TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))){
            CommonUtils.showToastRes(R.string.tip_no_internet);
            webView.setVisibility(View.GONE);
            errorHintView.showLoadFailure(errorRetryListener);
        }else{

            // The query is hospitalNo and reportNo from docIndex, plus rarFlag fixed at "0". The
            // response is handled by the callbacks below.
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/doc/get_report_html##1.3.5##", new String[]{"hospitalNo", "reportNo", "rarFlag"}, new String[]{docIndex.getHospitalNo(), docIndex.getReportNo(), "0"}), new JsonTokenResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                }

                @Override
                public void onEntry(BaseEntry baseEntry) {
                    String data = baseEntry.getData();
                    if(!TextUtils.isEmpty(data)){
                        // Worked example: for data "<html><head><title>R</title>", the first
                        // replace gives "<html>" + metaHead + "<title>R</title>". The second
                        // replace swaps metaHead's leading "<head>" for headScript, giving
                        // "<head>", the script, the meta tags, then the title. The match is
                        // case-sensitive, so a page with only "<HEAD>" is loaded unchanged.
                        String temp = data.replace("<head>", metaHead);
                        htmlContent = temp.replace("<head>", headScript);
                        webView.loadDataWithBaseURL("",htmlContent,"text/html","UTF-8","");
                    }else{
                        // An empty payload shows the failure hint with retry. htmlContent keeps
                        // its old value, so retrying may redisplay an earlier page.
                        errorHintView.showLoadFailure(errorRetryListener);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    // This only delegates to the handler base class. This fragment shows no
                    // failure hint of its own for a failed request.
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }


    @Override
    public void initData() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            // Passing true also deletes the WebView's cached files on disk, not just those in
            // memory.
            webView.clearCache(true);
        }
    }

    /**
     * Exposes the flag that the restoreState client reads on each load error.
     */
    public boolean isUpdateNewPage(){
        return updateNewPage;
    }

    /**
     * Takes effect on the next load error, because that client reads the field when the error
     * arrives instead of copying it once.
     */
    public void setUpdateNewPage(boolean updateNewPage) {
        this.updateNewPage = updateNewPage;
    }



    /**
     * Retry reloads the htmlContent kept from the last onEntry, or asks the server again when
     * none was kept.
     */
    ErrorHintView.RetryListener errorRetryListener = new ErrorHintView.RetryListener() {
        @Override
        public void onRetry() {
            // Shows the WebView and hides the hint before the connectivity check, so the check
            // decides which of the two ends up visible.
            webView.setVisibility(View.VISIBLE);
            errorHintView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))){
                webView.setVisibility(View.GONE);
                errorHintView.showLoadFailure(errorRetryListener);
            }else if(htmlContent == null){
                // restoreState ignores its argument. Because docIndex is already set, it only
                // reconfigures the WebView and sends the request again.
                restoreState(null);
            }else{
                webView.loadDataWithBaseURL("",htmlContent,"text/html","UTF-8","");
            }

        }
    };
    /**
     * Switches the fragment to the report in the bundle. It needs rootView to be inflated, and it
     * needs initView to have already set progressBar, which is not looked up again here.
     */
    public void reloadFromBundle(Bundle bundle){

        // The views are looked up again from rootView rather than relying on the fields set in
        // initView.
        webView=(WebView)rootView.findViewById(R.id.wv_h5);
        errorHintView = (ErrorHintView)rootView.findViewById(R.id.error_hint);
        // Unlike restoreState, this always replaces docIndex and updateNewPage, even when docIndex
        // is already set.
        docIndex = (DocIndex)bundle.getSerializable("docIndex");
        updateNewPage = bundle.getBoolean("updateNewPage",false);
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");//设置此行代码解决页面乱码的现象
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Single-column layout together with overview mode fits the content to the screen width,
        // starting from the 1 percent initial scale set below.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webView.setInitialScale(1);
        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes, stored in the app's
        // private "cache" directory.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        String appCacheDir = appContext.getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This client has no onPageStarted, so a progress report of 0 is what shows the
                // bar again.
                if (newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike the restoreState client, this one always shows the failure hint, whatever
                // updateNewPage holds.
                Logger.d("================onReceivedError");
                webView.setVisibility(View.GONE);
                errorHintView.showLoadFailure(errorRetryListener);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // This offline branch shows the failure hint but no toast.
        if(TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))){
            webView.setVisibility(View.GONE);
            errorHintView.showLoadFailure(errorRetryListener);
        }else{
            // The same request and <head> rewriting as in restoreState. This path also fills
            // htmlContent for the retry listener.
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/doc/get_report_html##1.3.5##", new String[]{"hospitalNo", "reportNo", "rarFlag"}, new String[]{docIndex.getHospitalNo(), docIndex.getReportNo(), "0"}), new JsonTokenResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                }

                @Override
                public void onEntry(BaseEntry baseEntry) {
                    String data = baseEntry.getData();
                    if(!TextUtils.isEmpty(data)){
                        String temp = data.replace("<head>", metaHead);
                        htmlContent = temp.replace("<head>", headScript);
                        webView.loadDataWithBaseURL("",htmlContent,"text/html","UTF-8","");
                    }else{
                        errorHintView.showLoadFailure(errorRetryListener);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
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
