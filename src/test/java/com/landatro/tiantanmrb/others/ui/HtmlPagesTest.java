/*
 * Exercises the H5 web screens HtmlActivity, HtmlActivity0, HtmlActivity2 and
 * HtmlHealthRecordActivity. Each is opened with "url" and "urlType" extras, and then the test
 * checks the loaded URL and the title bar. It also calls the page's JavaScript bridge, found under
 * the name "jsObject", the way page script would. Bridge calls that change the title go through
 * onBridgeThread, which runs them on a worker thread and then drains the main looper. Calls that
 * only finish the screen or record state are made directly. Events collects EventBus messages so
 * the test can see what closing a page broadcasts.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.others.vo.ShareRecord;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class HtmlPagesTest {

    private final Context app = MainApplication.getAppContext();

    /** What the H5 pages' closing tells the rest of the app. */
    public static class Events {
        /**
         * Types are kept in arrival order, and the test reads the first one after a single close.
         */
        final List<Integer> types = new ArrayList<>();

        /**
         * EventBus finds this handler by the annotation, so the class and method must stay public.
         */
        @Subscribe
        public void on(EventMessage event) {
            types.add(event.getType());
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds the explicit intent with the two extras every screen here is given; callers chain any
     * further extras onto it.
     */
    private Intent page(Class<?> screen, String url, int urlType) {
        return new Intent(app, screen).putExtra("url", url).putExtra("urlType", urlType);
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_h5));
    }

    /** The page's script calls the bridge on the WebView's own thread, not the main one. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // FutureTask.get blocks until the bridge call returns and rethrows any exception it threw,
        // wrapped in ExecutionException, so failures surface in the test.
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        task.get();
        // Whatever the bridge posted to the main thread, such as setting the title text, runs here
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_txt)).getText().toString();
    }

    @Test
    public void htmlActivityTitlesItsPageByUrlTypeAndItsBridgeClosesOrRetitles() throws Exception {
        HtmlActivity help = open(HtmlActivity.class, page(HtmlActivity.class, "http://127.0.0.1/web/help.html", 1));
        assertEquals("使用帮助", title(help));
        assertEquals("http://127.0.0.1/web/help.html", web(help).getLastLoadedUrl());
        // Calling the client directly mimics a link tap in the page. The screen is expected to
        // start a new screen for the link that carries the same urlType, rather than loading it in
        // place.
        web(help).getWebViewClient().shouldOverrideUrlLoading((WebView) help.findViewById(R.id.wv_h5), "http://127.0.0.1/web/help2.html");
        Intent link = shadowOf(help).getNextStartedActivity();
        assertEquals("http://127.0.0.1/web/help2.html", link.getStringExtra("url"));
        assertEquals(1, link.getIntExtra("urlType", 0));
        help.findViewById(R.id.title_btn_left).performClick();
        // The left title button is expected to set exactly this result code.
        assertEquals(4128, shadowOf(help).getResultCode());

        ShareRecord record = JSON.parseObject("{\"report_type\":\"检验报告\",\"share_url\":\"http://127.0.0.1/share/S1\"}", ShareRecord.class);
        // With urlType 3 and no url, the title and the address both come from the ShareRecord's
        // report_type and share_url.
        HtmlActivity shared = open(HtmlActivity.class, page(HtmlActivity.class, null, 3).putExtra("shareRecord", record));
        assertEquals("检验报告", title(shared));
        assertEquals("http://127.0.0.1/share/S1", web(shared).getLastLoadedUrl());

        HtmlActivity service = open(HtmlActivity.class, page(HtmlActivity.class, "http://127.0.0.1/web/service.html", 9)
                .putExtra("home_service_title", "预约挂号"));
        assertEquals("预约挂号", title(service));
        HtmlActivity.JsBridge bridge = (HtmlActivity.JsBridge) web(service).getJavascriptInterface("jsObject");
        // The title arrives wrapped in head tags, as the page sends it, and only the inner text
        // must appear.
        onBridgeThread(() -> bridge.setTitle("<head>挂号须知</head>"));
        assertEquals("挂号须知", title(service));
        Events events = new Events();
        // The subscriber is registered only around the getMessage call, so events from other steps
        // are not counted.
        EventBus.getDefault().register(events);
        // A tool_back message closes the screen and posts an EventMessage of type 4.
        bridge.getMessage("{\"tool_back\":1}");
        EventBus.getDefault().unregister(events);
        assertTrue(service.isFinishing());
        assertEquals(4, (int) events.types.get(0));
    }

    @Test
    public void theOtherWebPagesLoadTheirUrl() throws Exception {
        HtmlActivity0 plain = open(HtmlActivity0.class, page(HtmlActivity0.class, "http://127.0.0.1/web/a.html", 0));
        assertEquals("http://127.0.0.1/web/a.html", web(plain).getLastLoadedUrl());
        web(plain).getWebChromeClient().onReceivedTitle((WebView) plain.findViewById(R.id.wv_h5), "公众查阅资料");
        assertEquals("公众查阅资料", title(plain));

        // The base URL is stored before HtmlActivity2 opens, and the page URL below starts with
        // it.
        SharedPreferencesUtils.put(app, AppConstants.KEY_BASE_URL, "http://127.0.0.1/h5/index");
        HtmlActivity2 noBar = open(HtmlActivity2.class, page(HtmlActivity2.class, "http://127.0.0.1/h5/index?action=detail", 12));
        assertEquals(View.GONE, noBar.findViewById(R.id.title_bar).getVisibility());
        assertEquals("http://127.0.0.1/h5/index?action=detail", web(noBar).getLastLoadedUrl());
        HtmlActivity2.JsBridge backUrl = (HtmlActivity2.JsBridge) web(noBar).getJavascriptInterface("jsObject");
        // The back link is handed over as HTML; the &amp; entity must come out as a plain & in the
        // URL opened on back.
        backUrl.getBackUrl("<head><a href=\"?action=list&amp;page=2\">返回</a></head>");
        onBridgeThread(() -> backUrl.setTitle("<head>详情</head>"));
        assertEquals("详情", title(noBar));
        // Pressing back opens the stored link joined onto the base URL, which the next started
        // intent shows.
        noBar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://127.0.0.1/h5/index?action=list&page=2", shadowOf(noBar).getNextStartedActivity().getStringExtra("url"));

        HtmlHealthRecordActivity health = open(HtmlHealthRecordActivity.class, page(HtmlHealthRecordActivity.class, "http://127.0.0.1/h5/health_index", 0));
        assertEquals("http://127.0.0.1/h5/health_index", web(health).getLastLoadedUrl());
        HtmlHealthRecordActivity.JavaScriptBridge healthBridge = (HtmlHealthRecordActivity.JavaScriptBridge) web(health).getJavascriptInterface("jsObject");
        onBridgeThread(() -> healthBridge.setTitle("<head>血糖记录</head>"));
        assertEquals("血糖记录", title(health));
        // The health screen also finishes on a tool_back message, here with the value 2.
        healthBridge.getMessage("{\"tool_back\":2}");
        assertTrue(health.isFinishing());
    }
}
