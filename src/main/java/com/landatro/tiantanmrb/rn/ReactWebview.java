/*
 * Exposes an Android WebView to React Native as the native component "ReactWebview". Each instance
 * is a plain WebView, and each @ReactProp method maps one JS prop to a WebView or WebSettings
 * call. The url and dataString props both load content into the same view, so whichever React
 * applies last decides what is shown. The boolean props switch the wide viewport, overview mode,
 * JavaScript and zoom settings.
 */
package com.landatro.tiantanmrb.rn;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ReactWebview extends SimpleViewManager {

    @Override
    public String getName() {
        // JS looks up the native component by this exact string.
        return "ReactWebview";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        //创建：使用RN生成的组件实现WebView
        WebView webView = new WebView(reactContext);
        // No settings are applied here; each stays at the WebView default until its prop arrives.
        return  webView;
    }

    @ReactProp(name = "viewPort")
    public void setUseWideViewPort(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        // Combined with viewMode (overview mode) below, a wide viewport lets the page be scaled to
        // fit the screen width.
        webSetting.setUseWideViewPort(bool);    //自适应屏幕
    }

    @ReactProp(name = "viewMode")
    public void setLoadWithOverviewMode(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        webSetting.setLoadWithOverviewMode(bool);
    }

    @ReactProp(name = "url")
    public void setLoadUrl(WebView view, String url) {
        //加载方式1：webview加载一个链接
        view.loadUrl(url);
    }

    @ReactProp(name = "dataString")
    public void setLoadData(WebView view, String data) {
        //加载方式2如果loadData中传入的数据源为中文的数据，则传入第四参数:<meta charset="utf-8">
        view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @ReactProp(name = "js")
    public void setJavaScriptEnabled(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        webSetting.setJavaScriptEnabled(bool);
    }

    @ReactProp(name = "SupportZoom")
    public void setSupportZoom(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        webSetting.setSupportZoom(bool);
    }

    @ReactProp(name = "ZoomControls")
    public void setBuiltInZoomControls(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        webSetting.setBuiltInZoomControls(bool);
    }

    @ReactProp(name = "DisplayZoomControls")
    public void setDisplayZoomControls(WebView view, boolean bool) {
        WebSettings webSetting = view.getSettings();
        // With false, the on-screen zoom buttons are hidden while pinch zoom from ZoomControls
        // keeps working.
        webSetting.setDisplayZoomControls(bool);
    }

}
